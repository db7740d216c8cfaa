/*
 * Part of the stand-in backend server (see StandInServer): reads its seed data and static pages from
 * the class path (stubs/server-data).
 */
package cn.cyvoria.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

class Seed {

    @SuppressWarnings("unchecked")
    static Map<String, Object> load() throws IOException {
        return StandInServer.JSON.readValue(resource("seed.json"), Map.class);
    }

    static byte[] resource(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = Seed.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : StandInServer.readAll(in);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return (List<Map<String, Object>>) seed.get(key);
    }
}
