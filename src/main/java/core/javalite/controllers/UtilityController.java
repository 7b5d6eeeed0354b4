/*
 * Scans the configured controller packages by reflection and serves two endpoints: listAPI maps
 * each controller to the route paths of its HTTP-annotated methods, and downloadDTO writes one
 * TypeScript class per controller and sends them as a zip. For the zip, generateDTOTypescript
 * walks every class, gets two method bodies from getAttributesMethod and
 * getValidationMessagesMethod, each built from a DTOModel that getDTOModel supplies, and
 * buildDTOClass writes them into a timestamped folder that is then zipped. The packageNames array
 * given to the constructor is the shared input of both endpoints.
 */
package core.javalite.controllers;

import com.google.common.base.CaseFormat;
import com.google.common.base.Strings;

import core.io.enums.HttpResponses;
import core.io.helper.ClassHelper;
import core.io.helper.FileHelper;
import core.io.model.DTOModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Base;
import org.javalite.activeweb.annotations.DELETE;
import org.javalite.activeweb.annotations.GET;
import org.javalite.activeweb.annotations.POST;
import org.javalite.activeweb.annotations.PUT;

/**
 * Class to build utility class for application purposes.
 */
public abstract class UtilityController extends CommonController {
    /**
     * Packages scanned by both endpoints; the constructor keeps the array it is given.
     */
    public String[] packageNames;
    /**
     * Generated TypeScript uses the host's line separator, so file content differs between Windows
     * and Unix hosts.
     */
    public final String newLine = System.getProperty("line.separator");

    public UtilityController(String... packageNames) {
        this.packageNames = packageNames;
    }

    /**
     * Reads the optional mode parameter, defaulting to "1" when it is absent or empty, builds the
     * zip under the working directory's generated folder and sends it as application/zip.
     */
    @GET
    public void downloadDTO() {
        String path = "";
        try {
            Base.openTransaction();
            String mode = (!Strings.isNullOrEmpty(this.param("mode"))) ? this.param("mode") : "1";
            String outputPath = System.getProperty("user.dir") + File.separator + "generated";

            try {
                // Reflection errors are only printed here, which leaves path empty so the send
                // below fails.
                path = this.generateDTOTypescript(outputPath, mode);
            } catch (SecurityException | InstantiationException | IllegalAccessException
                    | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure path is still "" or names no zip, and sendFile then throws
        // FileNotFoundException, which the client gets as an error response.
        File f = new File(path);
        try {
            sendFile(f).contentType("application/zip").status(200);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response().setResponseBody(e);
            sendResponse();
        }
    }

    @GET
    public void listAPI() {
        try {
            Base.openTransaction();
            Map<String, Object> result = new HashMap<>();
            this.getRequestBody();

            for (String packageName : this.packageNames) {
                Iterable<Class> classes = ClassHelper.getClasses(packageName);
                for (Class clazz : classes) {
                    List<String> api = new ArrayList<>();
                    // replace removes every occurrence of "Controller", so
                    // app.controllers.admin.UserController gives admin.User; an action list then
                    // yields admin/User/list, while index yields just admin/User.
                    String className = clazz.getName().replace("app.controllers.", "").replace("Controller", "");
                    // getMethods returns public methods including inherited ones, so annotated
                    // actions declared in a superclass are listed for each subclass too.
                    for (Method method : clazz.getMethods()) {
                        if (method.isAnnotationPresent(GET.class) || method.isAnnotationPresent(POST.class)
                                || method.isAnnotationPresent(PUT.class) || method.isAnnotationPresent(DELETE.class)) {
                            if (!"dtoStructure".equals(method.getName())) {
                                String apiPath = className.replace(".", "/");
                                if (!"index".equals(method.getName())) {
                                    apiPath += ("/" + method.getName());
                                }
                                api.add(apiPath);
                            }
                        }
                    }
                    // Classes with no annotated action get no entry in the result.
                    if (!api.isEmpty()) {
                        result.put(className, api);
                    }
                }
            }
            response().setResponseBody(HttpResponses.ON_SUCCESS, result);
        } catch (final Exception e) {
            e.printStackTrace();
            response().setResponseBody(e);
        }
        sendResponse();
    }

    @SuppressWarnings({"unused", "rawtypes"})
    private String generateDTOTypescript(String outputPath, String mode)
            throws SecurityException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // One millisecond timestamp names both the folder and the zip, so the two names match and
        // calls made in different milliseconds do not share a folder.
        long id = new Date().getTime();
        String output = outputPath + File.separator + "GeneratedModel" + id + ".zip";
        String folderPath = outputPath + File.separator + "models" + id;
        for (String packageName : this.packageNames) {
            try {
                Iterable<Class> classes = ClassHelper.getClasses(packageName);

                for (Class clazz : classes) {
                    List<String> listMethod = new ArrayList<>();
                    // Both bodies must be built before anything is written; if either throws, the
                    // class is skipped and no file is written for it.
                    try {
                        listMethod.add(this.getAttributesMethod(clazz, mode));
                        listMethod.add(this.getValidationMessagesMethod(clazz, mode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    this.buildDTOClass(clazz, packageName, folderPath, listMethod);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        try {
            FileHelper.zipFolder(folderPath, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The zip path is returned even when zipping failed, so the caller's send then reports the
        // error.
        return output;
    }

    @SuppressWarnings("rawtypes")
    private DTOModel getDTOModel(Class<?> controllerClass) throws Exception {
        DTOModel result = null;
        Class<?>[] listClass = controllerClass.getDeclaredClasses();
        Object controllerInstance = controllerClass.newInstance();

        for (Class<?> clazz : listClass) {
            if (DTOModel.class.isAssignableFrom(clazz)) {
                // A non-static inner class takes its enclosing instance as the first constructor
                // argument, which is why the controller class is the parameter type here.
                Constructor<?> dtoConstructor = clazz.getDeclaredConstructor(controllerClass);
                result = (DTOModel) dtoConstructor.newInstance(controllerInstance);
                break;
            }
        }

        if (result == null) {
            Method method = controllerClass.getMethod("getModelClass");
            if (method == null)
                throw new Exception("Skipped because method 'getModelClass' doesn't exist.");

            method.setAccessible(true);
            result = new DTOModel((Class) method.invoke(controllerInstance));
        }

        return result;
    }

    @SuppressWarnings("rawtypes")
    private String getAttributesMethod(Class<?> clazz, String mode) throws Exception {
        StringBuilder methodBuilder = new StringBuilder();
        DTOModel dtoModel = getDTOModel(clazz);

        Map<String, String> dtoAttributes = new HashMap<>();

        switch (mode) {
            case "1":
                dtoAttributes = dtoModel.attributes();
                break;
            case "2":
            default:
                dtoAttributes = dtoModel.modelAttributes();
                break;
        }

        methodBuilder.append("\tpublic attributes(): { [key: string]: any; } {");
        methodBuilder.append(this.newLine);

        methodBuilder.append("\t\treturn {");
        methodBuilder.append(this.newLine);
        for (Map.Entry<String, String> dtoEntry : dtoAttributes.entrySet()) {
            methodBuilder.append("\t\t\t");
            methodBuilder.append(dtoEntry.getKey());
            methodBuilder.append(" : \'\',");
            methodBuilder.append(this.newLine);
        }
        methodBuilder.append("\t\t}");
        methodBuilder.append(this.newLine);

        methodBuilder.append("\t}");
        return methodBuilder.toString();
    }

    @SuppressWarnings("rawtypes")
    private String getValidationMessagesMethod(Class<?> clazz, String mode) throws Exception {
        StringBuilder methodBuilder = new StringBuilder();
        // A second getDTOModel call, so each controller is instantiated once for attributes and
        // once again here.
        DTOModel dtoModel = getDTOModel(clazz);

        Map<String, Map<String, String>> dtoValidationMessages = new HashMap<>();

        switch (mode) {
            case "1":
                dtoValidationMessages = dtoModel.validationMessages();
                break;
            case "2":
            default:
                dtoValidationMessages = dtoModel.modelValidationMessages();
                break;
        }

        methodBuilder.append("\tpublic validationMessages(): { [key: string]: any; } {");
        methodBuilder.append(this.newLine);

        methodBuilder.append("\t\treturn {");
        methodBuilder.append(this.newLine);
        for (Map.Entry<String, Map<String, String>> dtoEntry : dtoValidationMessages.entrySet()) {
            methodBuilder.append("\t\t\t");
            methodBuilder.append(dtoEntry.getKey());
            methodBuilder.append(" : {");
            methodBuilder.append(this.newLine);

            for (Map.Entry<String, String> dtoMessages : dtoEntry.getValue().entrySet()) {
                methodBuilder.append("\t\t\t\t");
                methodBuilder.append(dtoMessages.getKey());
                methodBuilder.append(" : ");

                methodBuilder.append("\'");
                // Backslashes and quotes are escaped to keep the TypeScript string literal whole.
                methodBuilder.append(dtoMessages.getValue().replace("\\", "\\\\").replace("\'", "\\\'"));
                methodBuilder.append("\',");
                methodBuilder.append(this.newLine);
            }

            methodBuilder.append("\t\t\t");
            methodBuilder.append("},");
            methodBuilder.append(this.newLine);
        }
        methodBuilder.append("\t\t}");
        methodBuilder.append(this.newLine);

        methodBuilder.append("\t}");
        return methodBuilder.toString();
    }

    @SuppressWarnings("rawtypes")
    private void buildDTOClass(Class clazz, String packageName, String outputPath, List<String> listMethod) {
        String dtoPackageName = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL,
                clazz.getPackage().getName().replace(packageName, "").replace(".", "_").replaceFirst("_", ""));
        String dtoModelName = dtoPackageName + clazz.getSimpleName().replace("Controller", "");

        StringBuilder modelBuilder = new StringBuilder();
        // The import path is fixed and relative, two levels up, so it resolves only if the
        // generated file sits at that depth in the client project.
        modelBuilder.append("import { IDTOModel } from \'../../core/interfaces/main/i-dto-model\';");
        modelBuilder.append(this.newLine);

        modelBuilder.append("export class ");
        modelBuilder.append(dtoModelName);
        modelBuilder.append(" implements IDTOModel {");
        for (String method : listMethod) {
            modelBuilder.append(this.newLine);
            modelBuilder.append(method);
        }
        modelBuilder.append(this.newLine);
        modelBuilder.append("}");

        String filePath = outputPath + File.separator;
        String fileName = dtoModelName + ".ts";
        // Written into the timestamped folder that generateDTOTypescript zips after all packages
        // are done.
        FileHelper.writeToFile(modelBuilder.toString(), filePath, fileName);
    }
}
