/*
 * Serves categories as a list of values: each entry's key is the id and its value the name, which
 * answers read under categories_name.
 */
package app.controllers;

import app.models.Category;

import core.io.model.LOVModel;
import core.javalite.controllers.LOVController;

public class CategoriesController extends LOVController<Category> {

    @Override
    public void initListOfValueModel(LOVModel model) {
        model.setLovKey("id");
        model.setLovValues("name");
    }
}
