/*
 * Checks the library's model rules on a private in-memory H2 database. It covers how a Model_ID
 * string is built from an item's primary key and resolved back to the row, and how a request's key
 * is compared with its Model_ID. It also checks what the model DTO derives from the items table.
 * One connection opened before all tests serves the whole class, and item 5 is seeded once; every
 * test reads it and none changes it.
 */
package app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.models.Item;

import core.io.model.DTOModel;
import core.javalite.manager.ModelDataManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.javalite.activejdbc.DB;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key rules of the library's ModelDataManager and the model form of DTOModel, over the example's items.
 */
public class ItemModelRulesTest {

    private static DB db;
    private static ModelDataManager<Item> manager;

    @BeforeClass
    public static void open() {
        db = new DB();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM ends, not just while a
        // connection is open.
        db.open("org.h2.Driver", "jdbc:h2:mem:rules;DB_CLOSE_DELAY=-1", "sa", "");
        db.exec("RUNSCRIPT FROM 'classpath:/schema.sql'");
        db.exec("INSERT INTO items (id, name, category_id) VALUES (5, 'Hammer', 1)");
        // Built once, after the schema and seed row exist, and shared by all tests.
        manager = new ModelDataManager<>(Item.class);
    }

    @AfterClass
    public static void close() {
        db.close();
    }

    private static Map<String, Object> request(String modelId, Object id) {
        Map<String, Object> request = new HashMap<>();
        request.put("Model_ID", modelId);
        request.put("id", id);
        return request;
    }

    @Test
    public void modelIdNamesTheKeyAndFindsTheRow() throws Exception {
        Map<String, Object> item = Item.findById(5).toMap();
        manager.attachModelID(item);
        // One key=value pair per primary key: item 5 gives id=5.
        assertEquals("id=5", item.get("Model_ID"));
        assertEquals("Hammer", manager.findByModelID(Collections.singletonMap("id", "5")).get("name"));
        // No row with id 6 gives null rather than an exception.
        assertNull(manager.findByModelID(Collections.singletonMap("id", "6")));
        try {
            // A map without the id key can't get a Model_ID, so this must throw.
            manager.attachModelID(new HashMap<>());
            fail("an item without its key got a Model_ID");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("PK name 'id' doesn't exist"));
        }
    }

    @Test
    public void keyChangeIsDetectedAgainstModelId() throws Exception {
        assertFalse(manager.isPrimaryKeyValuesChanged(request("id=5", 5)));
        // The key is compared as text: both 5 and "5" match id=5.
        assertFalse(manager.isPrimaryKeyValuesChanged(request("id=5", "5")));
        assertTrue(manager.isPrimaryKeyValuesChanged(request("id=5", 6)));
        // Without a Model_ID there is nothing to compare against, so no change is reported.
        assertFalse(manager.isPrimaryKeyValuesChanged(request(null, 6)));
        try {
            manager.isPrimaryKeyValuesChanged(request("id=5", null));
            fail("a request without its key was compared");
        } catch (Exception e) {
            assertEquals("Value for PK name 'id' cannot be empty or null", e.getMessage());
        }
    }

    @Test
    public void modelDtoListsColumnsWithMaxLengthMessages() throws Exception {
        DTOModel dto = new DTOModel(Item.class);
        // Four attributes are expected, one per items column, matching id, name, price and
        // category_id as the other tests write them.
        assertEquals(4, dto.modelAttributes().size());
        // Column names come in upper case, as H2 reports unquoted identifiers.
        Map<String, String> name = dto.modelValidationMessages().get("NAME");
        assertEquals("NAME maksimal 50 karakter", name.get("maxLength"));
        assertNull(name.get("required"));
    }
}
