/*
 * Part of the backend stand-in (see StandInServer): the admin settings from data.json, and for a
 * signed-in caller its provider ("provider_detail").
 */
package server;

final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(StandInServer server) {
        server.route("get_provider_setting_detail", request -> {
            com.google.gson.JsonObject answer = StandInServer.ok();
            answer.add("admin_settings", server.data.get("admin_settings").deepCopy());
            com.google.gson.JsonObject provider = server.providers.signedIn(request);
            if (provider != null) {
                answer.add("provider_detail", Providers.answer(provider));
            }
            return answer;
        });
    }
}
