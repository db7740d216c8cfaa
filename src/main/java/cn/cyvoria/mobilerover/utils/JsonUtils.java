/*
 * Turns JSON from bytes or streams into Java objects with one shared Jackson ObjectMapper. Both
 * toBean overloads lead to parse, which reads the whole stream into a string and maps it. Failures
 * are printed and become null, and getList builds on toBean for arrays.
 */
package cn.cyvoria.mobilerover.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {
	/**
	 * Unknown properties are skipped, so JSON with extra fields still maps onto a bean that lacks
	 * them.
	 */
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	
	public static <T> T toBean(Class<T> type, InputStream is) {
		try {
			// Jackson's parse and mapping exceptions extend IOException, so malformed JSON also
			// lands here and gives null.
			return parse(is, type, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Type takes precedence when given. Instance alone is updated in place and returned, and with
	 * neither the result is null. The reader is closed on every path, which also closes the
	 * caller's stream.
	 */
	private static <T> T parse(final InputStream inputStream, Class<T> type, T instance) throws IOException {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(inputStream);
            String contents = IOUtils.toString(inputReader);
            if (type != null) {
            	return MAPPER.readValue(contents, type);
            } else if (instance != null) {
                return MAPPER.readerForUpdating(instance).readValue(contents);
            }
            return null;
        } catch (SSLHandshakeException exc) {
            throw new SSLHandshakeException("You can disable certificate checking by setting ignoreCertificateErrors on GitlabHTTPRequestor");
        } finally {
            IOUtils.closeQuietly(inputReader);
        }

    }
	
	public static <T> T toBean(Class<T> t, byte[] data){
		return data == null ? null : toBean(t, new ByteArrayInputStream(data));
	}
	
	/**
	 * Parses a JSON array into T[] and copies it into a new list. Null data gives null, not an
	 * empty list; data that does not parse as T[] gives an empty list.
	 */
	public static <T> List<T> getList(Class<T[] > t, byte[] data)
	{
		List<T> result = null;
		if (data != null){
			result = new ArrayList<T>();
			T[] array = toBean(t, data);
			if (array != null) {
				result .addAll(Arrays.asList(array));
			}
		}
		return result;
	}

}
