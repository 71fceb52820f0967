"""Stand-in for the Python algorithm library ditto_java_api, which is not in this repository.

A naive Bayes classifier over the rows' values (each value taken as a category, with add-one
smoothing), trained and applied through the Python model service.
"""
import math


def train(rows, output):
    classes, counts = {}, {}
    for row in rows:
        label = str(row[output])
        classes[label] = classes.get(label, 0) + 1
        for key, value in row.items():
            if key != output:
                seen = counts.setdefault(key, {}).setdefault(str(value), {})
                seen[label] = seen.get(label, 0) + 1
    return {"classes": classes, "counts": counts}


def evaluate(model, rows, output):
    total = sum(model["classes"].values())
    predictions = []
    for row in rows:
        scores = {}
        for label, count in model["classes"].items():
            score = math.log(count / total)
            for key, values in model["counts"].items():
                seen = values.get(str(row.get(key)), {}).get(label, 0)
                score += math.log((seen + 1) / (count + len(values)))
            scores[label] = score
        top = max(scores.values())
        weights = {label: math.exp(score - top) for label, score in scores.items()}
        probabilities = {label: weight / sum(weights.values()) for label, weight in weights.items()}
        predictions.append({"output": max(probabilities, key=probabilities.get), "probabilities": probabilities})
    return predictions
