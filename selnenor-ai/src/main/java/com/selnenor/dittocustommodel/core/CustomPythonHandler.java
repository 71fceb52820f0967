package com.selnenor.dittocustommodel.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Application;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.core.Model;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the Python model service, which loads the Python module a model's path names and
 * trains or evaluates it on the rows it is sent. Its address comes from application.properties:
 * PYTHON_API_HOST and PYTHON_API_PORT.
 */
public class CustomPythonHandler {

	static ObjectMapper objectMapper = new ObjectMapper();
	static HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

	public static String generateTrainingApiUrl(Map<String, String> configuration) {
		return "http://" + configuration.get("PYTHON_API_HOST") + ":" + configuration.get("PYTHON_API_PORT") + "/train";
	}

	public static String generateEvaluationApiUrl(Map<String, String> configuration) {
		return "http://" + configuration.get("PYTHON_API_HOST") + ":" + configuration.get("PYTHON_API_PORT") + "/evaluate";
	}

	/**
	 * Posts the request as JSON and reads the JSON answer; a service that is down or answers with an
	 * error throws.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> callApi(String url, Map<String, Object> request) throws Exception {
		HttpResponse<String> response = httpClient.send(HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(60)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(request))).build(),
				HttpResponse.BodyHandlers.ofString());
		Map<String, Object> result = objectMapper.readValue(response.body(), Map.class);
		if (response.statusCode() != 200) {
			throw new Exception("Python model service answered " + response.statusCode() + ": " + result.get("error"));
		}
		return result;
	}

	/**
	 * The request that names the model's module, the imports it runs first, its trained state (if
	 * any), the output column, and the rows cut to the data source's mapped columns.
	 */
	static Map<String, Object> buildRequest(Model model, String[] importedLibraries, List<Map<String, Object>> rows,
			Connection connection) {
		DataSource dataSource = DataSource.selectObjectByCondition("id", model.getDataSourceId(), connection);
		List<String> columns = new ArrayList<>();
		for (DataSourceIOMapping mapping : DataSourceIOMapping.getAllMappings(dataSource, connection)) {
			columns.add(mapping.getKey());
		}
		List<Map<String, Object>> requestRows = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> requestRow = new LinkedHashMap<>();
			for (String column : columns) {
				Object value = row.get(column);
				requestRow.put(column, value == null || value instanceof Number ? value : value.toString());
			}
			requestRows.add(requestRow);
		}
		Map<String, Object> request = new HashMap<>();
		request.put("path", model.getPath());
		request.put("importedLibraries", importedLibraries == null ? new ArrayList<>() : Arrays.asList(importedLibraries));
		request.put("output", DataSourceIOMapping.getOutputMappings(dataSource, connection).get(0).getKey());
		request.put("model", model.getMainFile() == null ? null : Base64.getEncoder().encodeToString(model.getMainFile()));
		request.put("rows", requestRows);
		return request;
	}

	/**
	 * One result a row, in order: the output the module predicted, its class probabilities and, when
	 * the module gives one, the rule it applied.
	 */
	@SuppressWarnings("unchecked")
	public static List<EvaluationResult> evaluateInstances(Model model, String[] importedLibraries,
			List<Map<String, Object>> rows, String userId, Connection connection) throws Exception {
		Map<String, Object> request = buildRequest(model, importedLibraries, rows, connection);
		Map<String, Object> response = callApi(generateEvaluationApiUrl(Application.getApplicationConfiguration()), request);
		List<Map<String, Object>> predictions = (List<Map<String, Object>>) response.get("predictions");
		List<EvaluationResult> results = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			Map<String, Object> prediction = predictions.get(i);
			EvaluationResult result = new EvaluationResult();
			if (rows.get(i).get("id") != null) {
				result.setId(rows.get(i).get("id").toString());
			}
			result.setInputInstanceMap(rows.get(i));
			Map<String, Object> outputMap = new HashMap<>();
			outputMap.put(request.get("output").toString(), prediction.get("output").toString());
			result.setOutputInstanceMap(outputMap);
			Map<String, Double> probabilitiesMap = new HashMap<>();
			((Map<String, Object>) prediction.get("probabilities")).forEach((key, value) -> probabilitiesMap.put(key, ((Number) value).doubleValue()));
			result.setProbabilitiesMap(probabilitiesMap);
			result.setMatchingRule(prediction.get("rule"));
			result.setLastUpdatedUserId(userId);
			result.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
			results.add(result);
		}
		return results;
	}

}
