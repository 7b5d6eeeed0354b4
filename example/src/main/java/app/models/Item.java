/*
 * ActiveJDBC model whose table, by the library's naming, is items; its columns come from the
 * table's metadata.
 */
package app.models;

import org.javalite.activejdbc.Model;

public class Item extends Model {
}
