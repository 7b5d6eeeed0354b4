/*
 * Points ActiveWeb's database setup at database.properties at the classpath root.
 */
package app.config;

import org.javalite.activeweb.AbstractDBConfig;
import org.javalite.activeweb.AppContext;

public class DbConfig extends AbstractDBConfig {

    @Override
    public void init(AppContext context) {
        configFile("/database.properties");
    }
}
