/*
 * Gives items the library's create, read, update and delete endpoints. Each item's category_id is
 * resolved through the categories list of values, so answers also carry the category's name.
 */
package app.controllers;

import app.models.Item;

import core.javalite.controllers.CRUDController;
import core.javalite.controllers.LOVController;

import java.util.Map;

public class ItemsController extends CRUDController<Item> {

    @Override
    public void initListOfValuesMappers(Map<String, LOVController<?>> mappers) {
        mappers.put("category_id", new CategoriesController());
    }
}
