/*
 * Part of the backend stand-in (see StandInServer): the driver's documents and vehicles. Document
 * types come from data.json (`documents` for the driver, `vehicle_documents` for each vehicle);
 * each upload keeps its picture (served back under the image base), expiry date and ID number.
 * Once every required document (option != 1) is uploaded, the driver's document_status is 1. A new
 * vehicle gets data.json's `new_vehicle_type` (the service type an admin would give it).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class DocumentRoutes {

    private final StandInServer server;
    /** Uploads by owner (a provider id or a vehicle id), then by document type id. */
    private final Map<String, Map<String, JsonObject>> uploads = new ConcurrentHashMap<>();
    /** Each provider's vehicles, as the JSON the app reads. */
    private final Map<String, List<JsonObject>> vehicles = new ConcurrentHashMap<>();

    private DocumentRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        DocumentRoutes routes = new DocumentRoutes(server);
        routes.signedIn("getproviderdocument", (provider, request) -> {
            JsonObject answer = StandInServer.ok();
            answer.add("documents", routes.documents("documents", id(provider)));
            return answer;
        });
        routes.signedIn("uploaddocument", (provider, request) -> {
            JsonObject document = routes.upload(request, "documents", id(provider));
            if (document == null) {
                return StandInServer.error(404);
            }
            provider.addProperty("document_status", routes.allRequiredUploaded("documents", id(provider)) ? 1 : 0);
            return document;
        });
        routes.signedIn("get_provider_vehicle_list", (provider, request) -> {
            JsonArray list = new JsonArray();
            for (JsonObject vehicle : routes.vehiclesOf(provider)) {
                JsonObject item = vehicle.deepCopy();
                item.addProperty("is_document_uploaded", routes.allRequiredUploaded("vehicle_documents", id(vehicle)));
                item.addProperty("is_documents_expired", routes.anyExpired(id(vehicle)));
                list.add(item);
            }
            JsonObject answer = StandInServer.ok();
            answer.add("vehicle_list", list);
            return answer;
        });
        routes.signedIn("get_provider_vehicle_detail", (provider, request) ->
                routes.detail(routes.vehicle(provider, request.get("vehicle_id"))));
        routes.signedIn("provider_add_vehicle", (provider, request) -> {
            JsonObject vehicle = server.data.get("new_vehicle_type").getAsJsonObject().deepCopy();
            vehicle.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            vehicle.addProperty("is_selected", false);
            routes.fill(vehicle, request);
            routes.vehiclesOf(provider).add(vehicle);
            return routes.detail(vehicle);
        });
        routes.signedIn("provider_update_vehicle_detail", (provider, request) -> {
            JsonObject vehicle = routes.vehicle(provider, request.get("vehicle_id"));
            if (vehicle == null) {
                return StandInServer.error(404);
            }
            routes.fill(vehicle, request);
            return StandInServer.ok();
        });
        routes.signedIn("upload_vehicle_document", (provider, request) -> {
            JsonObject document = routes.vehicle(provider, request.get("vehicle_id")) == null ? null
                    : routes.upload(request, "vehicle_documents", request.get("vehicle_id"));
            if (document == null) {
                return StandInServer.error(404);
            }
            JsonObject answer = StandInServer.ok();
            answer.add("documents", document);
            return answer;
        });
        routes.signedIn("change_current_vehicle", (provider, request) -> {
            JsonObject chosen = routes.vehicle(provider, request.get("vehicle_id"));
            if (chosen == null) {
                return StandInServer.error(404);
            }
            for (JsonObject vehicle : routes.vehiclesOf(provider)) {
                vehicle.addProperty("is_selected", vehicle == chosen);
            }
            return StandInServer.ok();
        });
    }

    private interface ProviderRoute {
        Object handle(JsonObject provider, StandInServer.Request request) throws Exception;
    }

    private void signedIn(String path, ProviderRoute route) {
        server.route(path, request -> {
            JsonObject provider = server.providers.signedIn(request);
            return provider == null ? StandInServer.error(451) : route.handle(provider, request);
        });
    }

    /** The document types of data.json's key, each with its owner's upload (or none yet). */
    private JsonArray documents(String types, String owner) {
        JsonArray list = new JsonArray();
        for (JsonElement type : server.data.getAsJsonArray(types)) {
            list.add(document(type.getAsJsonObject(), owner));
        }
        return list;
    }

    private JsonObject document(JsonObject type, String owner) {
        JsonObject document = type.deepCopy();
        JsonObject upload = uploads.getOrDefault(owner, Map.of()).get(id(type));
        document.addProperty("document_picture", upload == null ? "" : text(upload, "document_picture"));
        document.addProperty("expired_date", upload == null ? "" : text(upload, "expired_date"));
        document.addProperty("unique_code", upload == null ? "" : text(upload, "unique_code"));
        document.addProperty("is_uploaded", upload == null || text(upload, "document_picture").isEmpty() ? 0 : 1);
        return document;
    }

    /** Keeps what was sent for the document (a new picture, or the one kept before); null for an unknown type. */
    private JsonObject upload(StandInServer.Request request, String types, String owner) {
        for (JsonElement element : server.data.getAsJsonArray(types)) {
            JsonObject type = element.getAsJsonObject();
            if (id(type).equals(request.get("document_id"))) {
                Map<String, JsonObject> owned = uploads.computeIfAbsent(owner, key -> new ConcurrentHashMap<>());
                JsonObject upload = owned.getOrDefault(id(type), new JsonObject());
                byte[] picture = request.files.get("pictureData");
                if (picture != null) {
                    upload.addProperty("document_picture", server.storeImage(picture));
                }
                upload.addProperty("expired_date", orEmpty(request.get("expired_date")));
                upload.addProperty("unique_code", orEmpty(request.get("unique_code")));
                owned.put(id(type), upload);
                JsonObject answer = document(type, owner);
                answer.addProperty("success", true);
                return answer;
            }
        }
        return null;
    }

    private boolean allRequiredUploaded(String types, String owner) {
        for (JsonElement document : documents(types, owner)) {
            JsonObject item = document.getAsJsonObject();
            if (item.get("option").getAsInt() != 1 && item.get("is_uploaded").getAsInt() == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean anyExpired(String vehicleId) {
        for (JsonElement document : documents("vehicle_documents", vehicleId)) {
            String date = text(document.getAsJsonObject(), "expired_date");
            if (!date.isEmpty() && Instant.parse(date).isBefore(Instant.now())) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> vehiclesOf(JsonObject provider) {
        return vehicles.computeIfAbsent(id(provider), key -> new ArrayList<>());
    }

    private JsonObject vehicle(JsonObject provider, String vehicleId) {
        for (JsonObject vehicle : vehiclesOf(provider)) {
            if (id(vehicle).equals(vehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    private Object detail(JsonObject vehicle) {
        if (vehicle == null) {
            return StandInServer.error(404);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("vehicle_detail", vehicle.deepCopy());
        answer.add("document_list", documents("vehicle_documents", id(vehicle)));
        return answer;
    }

    private void fill(JsonObject vehicle, StandInServer.Request request) {
        vehicle.addProperty("name", request.get("vehicle_name"));
        for (String field : new String[]{"model", "plate_no", "color", "passing_year"}) {
            vehicle.addProperty(field, request.get(field));
        }
        vehicle.add("accessibility", request.json.has("accessibility")
                ? request.json.get("accessibility").deepCopy() : new JsonArray());
    }

    private static String id(JsonObject object) {
        return text(object, object.has("provider_id") ? "provider_id" : "id");
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
