/*
 * Turns a JSON string into a NetworkResponse by converting the whole tree into plain Java values.
 * The converter is registered for Object in a shared Gson instance, and it recurses through arrays
 * and objects.
 */
package com.rentavik.lib.util;

import com.rentavik.lib.network.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class ResponseDeserializer implements JsonDeserializer<Object> {

	private static final Gson gson;
	static {
		GsonBuilder builder = new GsonBuilder();
		// The only instance is the one registered here, and the constructor is private.
		builder.registerTypeAdapter(Object.class, new ResponseDeserializer());
		gson = builder.serializeNulls().create();
	}

	private ResponseDeserializer() {
	}

	static NetworkResponse fromJson(String jsonString) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) gson.fromJson(jsonString, Object.class);
		return new NetworkResponse(map);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		Object result;
		if (json.isJsonNull()) {
			result = null;
		} else if (json.isJsonPrimitive()) {
			JsonPrimitive prim = json.getAsJsonPrimitive();
			if (prim.isString()) {
				result = prim.getAsString();
			} else if (prim.isNumber()) {
				// The value stays a Number and is not narrowed to Integer or Double.
				result = prim.getAsNumber();
			} else if (prim.isBoolean()) {
				result = prim.getAsBoolean();
			} else {
				result = null;
			}
		} else if (json.isJsonArray()) {
			final JsonArray array = json.getAsJsonArray();
			final int size = array.size();
			final Object[] arrayResult = new Object[size];
			int i = 0;
			for (JsonElement element : array) {
				// Each element is converted in order into the pre-sized array, so the indexes
				// match the JSON order.
				arrayResult[i++] = deserialize(element, null, context);
			}
			result = arrayResult;
		} else if (json.isJsonObject()) {
			final JsonObject json_object = json.getAsJsonObject();
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : json_object.entrySet()) {
				Object value = deserialize(entry.getValue(), null, context);
				map.put(entry.getKey(), value);
			}
			result = map;
		} else {
			throw new JsonParseException("Unknown JSON type for JsonElement " + json.toString());
		}
		return result;
	}
}
