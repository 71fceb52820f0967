"""The example project's custom model (subType CUSTOM): an employee alert whose rule 16 total passes
8000 is fraud."""


def evaluate(model, rows, output):
    results = []
    for row in rows:
        fraud = row.get("alert_type") == "EmployeeSuspiciousActivityAlert" and float(row.get("total_rule_16") or 0) > 8000
        results.append({"output": "yes" if fraud else "no",
                        "probabilities": {"yes": 0.9 if fraud else 0.1, "no": 0.1 if fraud else 0.9},
                        "rule": "alert_type = EmployeeSuspiciousActivityAlert AND total_rule_16 > 8000"})
    return results
