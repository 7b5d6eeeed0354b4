/*
 * Reads connection settings for one environment prefix from database.properties. getProperties
 * looks up env.driver, env.username, env.password and env.url and returns them under the keys
 * driver, userName, password and url; a property absent for that prefix leaves a null value rather
 * than raising an error.
 */
package core.io.helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.javalite.common.Util;

public class DBHelper {
    public static Map<String, String> getProperties(String env) throws IOException {
        Map<String ,String> result = new HashMap<>();
        Properties connectionProps = readPropertyFile("database.properties") ;
        result.put("driver", connectionProps.getProperty(env + ".driver"));
        result.put("userName", connectionProps.getProperty(env + ".username"));
        result.put("password", connectionProps.getProperty(env + ".password"));
        result.put("url", connectionProps.getProperty(env + ".url"));
        return result;
    }

    private static Properties readPropertyFile(String file) throws IOException {
        // A leading slash is added when missing, so "database.properties" becomes
        // "/database.properties"; an already-rooted path is passed unchanged.
        String fileName = file.startsWith("/") ? file : "/" + file;
        return Util.readProperties(fileName);
    }
}
