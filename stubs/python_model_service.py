#!/usr/bin/env python3
"""Stand-in for the Python model service, which is not in this repository.

An HTTP service on PYTHON_API_HOST:PYTHON_API_PORT of configuration/application.properties (run it
from the repository root). POST /train and POST /evaluate take JSON
{path, importedLibraries, output, model, rows}: the service runs the import lines (skipping those
this machine lacks), loads the module file at path and calls its train(rows, output), answering
{model: base64 of the returned state as JSON}, or its evaluate(model, rows, output), answering
{predictions: [{output, probabilities, rule}]}. Errors answer 500 with {error}.
"""
import base64
import importlib.util
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def configuration():
    values = {}
    with open(os.path.join("configuration", "application.properties")) as lines:
        for line in lines:
            parts = line.rstrip("\n").split(":")
            if len(parts) >= 2:
                values[parts[0]] = parts[1]
    return values


def load(path):
    path = path.replace("\\", "/")
    spec = importlib.util.spec_from_file_location(os.path.splitext(os.path.basename(path))[0], path)
    module = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(module)
    return module


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
            for line in request.get("importedLibraries") or []:
                try:
                    exec(line, {})
                except ImportError as error:
                    self.log_message("skipped %r: %s", line, error)
            module = load(request["path"])
            if self.path == "/train":
                state = json.dumps(module.train(request["rows"], request["output"]))
                self.reply(200, {"model": base64.b64encode(state.encode()).decode()})
            elif self.path == "/evaluate":
                model = json.loads(base64.b64decode(request["model"])) if request.get("model") else None
                self.reply(200, {"predictions": module.evaluate(model, request["rows"], request["output"])})
            else:
                self.reply(404, {"error": "no such address: " + self.path})
        except Exception as error:
            self.reply(500, {"error": repr(error)})

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    settings = configuration()
    ThreadingHTTPServer((settings["PYTHON_API_HOST"], int(settings["PYTHON_API_PORT"])), Handler).serve_forever()
