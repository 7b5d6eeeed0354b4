/*
 * Copies values between a subclass's own declared fields and plain maps, JSON text and ActiveJDBC
 * models, using reflection on each field that isModelField accepts. When built with an ActiveJDBC
 * model class, the constructor fills three schema maps from column metadata: placeholder values,
 * column type names and default validation messages. Every output map starts as a copy of the
 * matching schema map and field entries are then added over it, so a field named like a column
 * replaces that column's entry. Reading a map runs the field annotations in validate and throws on
 * the first failure. Keys of the schema maps are column names, while field keys are either the
 * field name or its lower_underscore form.
 */
package core.io.model;

import com.google.common.base.CaseFormat;

import core.io.enums.RegexPattern;
import core.io.enums.ValidationType;
import core.io.helper.JsonHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.javalite.activejdbc.ColumnMetadata;
import org.javalite.activejdbc.MetaModel;
import org.javalite.activejdbc.Model;
import org.javalite.activejdbc.ModelDelegate;

/**
 * Basic Model classes for Data Transfer Object that provides validation helper using annotation.
 * Details about interface including limitation:
 *  - if built with an ActiveJdbc model class, default attributes and validation messages are taken from its schema.
 *  - if the ActiveJdbc model has composite primary keys, they get a required message.
 *  - keys taken from the schema are column names.
 */
public class DTOModel {

    /**
     *********************************
     *                               *
     *            Interface          *
     *                               *
     *********************************
     */
    public DTOModel fromMap(Model model) throws Exception {
        // The model's map is read with underscore conversion, so a field named createdAt takes the
        // value under key created_at.
        fromMap(model.toMap(), true);
        return this;
    }

    public DTOModel fromMap(Map<String, Object> map) throws Exception {
        fromMap(map, false);
        return this;
    }

    /**
     * Meant for maps keyed the way a model's columns are, so each camelCase field name is
     * converted to lower_underscore before the lookup.
     */
    public DTOModel fromModelMap(Map<String, Object> map) throws Exception {
        fromMap(map, true);
        return this;
    }

    public Map<String, Object> toMap() throws Exception {
        return toMap(false);
    }

    public Map<String, Object> toModelMap() throws Exception {
        return toMap(true);
    }

    public String toJSON() throws Exception {
        return toJSON(false);
    }

    public String toModelJSON() throws Exception {
        return toJSON(true);
    }

    /**
     * Maps each key to a type name: column type names from the schema, then Java type names for
     * fields.
     */
    public Map<String, String> attributes() throws Exception {
        return getAttributes(false);
    }

    public Map<String, String> modelAttributes() throws Exception {
        return getAttributes(true);
    }

    public Map<String, Map<String, String>> validationMessages() throws Exception {
        return getValidationMessages(false);
    }

    public Map<String, Map<String, String>> modelValidationMessages() throws Exception {
        return getValidationMessages(true);
    }

    /**
     * Serializes the same map that toMap builds, so booleans appear as 1 or 0 in the JSON too.
     */
    private String toJSON(boolean convertLowerCamelToLowerUnderscore) throws Exception {
        return JsonHelper.toJson(toMap(convertLowerCamelToLowerUnderscore));
    }

    private Map<String, Object> toMap(boolean convertLowerCamelToLowerUnderscore) throws Exception {
        // A copy of defaultModel, so each call starts from the schema columns and the caller's
        // edits stay out of the DTO.
        Map<String, Object> result = new HashMap<>(defaultModel);
        Class<?> cls = getClass();
        // getDeclaredFields returns only fields declared on the runtime class itself, so fields
        // inherited from a superclass between the subclass and DTOModel are not read or written.
        Field[] fieldlist = cls.getDeclaredFields();

        for (Field field : fieldlist) {
            boolean accessible = field.isAccessible();
            // Lets private fields be read and set; the earlier flag is put back after each field.
            field.setAccessible(true);

            if (isModelField(field)) {
                String fieldName = adjustedFieldName(field, convertLowerCamelToLowerUnderscore);
                // Converts for output: a boolean field holding true is stored as 1 and false as 0,
                // and other values pass through unchanged.
                Object fieldValue = adjustedValue(field, true);
                result.put(fieldName, fieldValue);
            }

            field.setAccessible(accessible);
        }

        return result;
    }

    private void fromMap(Map<String, Object> map, boolean convertLowerCamelToLowerUnderscore) throws Exception {
        Class<?> cls = getClass();
        Field[] fieldlist = cls.getDeclaredFields();

        for (Field field : fieldlist) {
            boolean accessible = field.isAccessible();
            field.setAccessible(true);

            if (isModelField(field)) {
                String fieldName = adjustedFieldName(field, convertLowerCamelToLowerUnderscore);
                // A key absent from the map gives null; Field.set rejects null for a primitive
                // field, so such fields need their key to be present.
                field.set(this, map.get(fieldName));
                // Checks the raw value before it is normalized. A thrown validation error stops
                // the loop, leaving fields already handled set and the schema values below
                // unchanged.
                validate(field);

                // Reads back the value just set; with inverse false only booleans change, to true
                // for true or 1.
                Object fieldValue = adjustedValue(field, false);
                field.set(this, fieldValue);
            }

            field.setAccessible(accessible);
        }

        // Copy values of keys already known from the model schema
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Keys that are not schema columns are ignored here; without a model class
            // defaultModel is empty, so nothing is copied.
            if (defaultModel.containsKey(entry.getKey())) {
                defaultModel.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private Map<String, String> getAttributes(boolean convertLowerCamelToLowerUnderscore) throws Exception {
        // Adds to a copy of the schema attributes, so field types override column types sharing a
        // name.
        Map<String, String> result = new HashMap<>(defaultModelAttributes);
        Class<?> cls = getClass();
        Field[] fieldlist = cls.getDeclaredFields();

        for (Field field : fieldlist) {
            boolean accessible = field.isAccessible();
            field.setAccessible(true);

            if (isModelField(field)) {
                String fieldName = adjustedFieldName(field, convertLowerCamelToLowerUnderscore);
                // For example java.lang.String for a String field, or int for a primitive int.
                String fieldDataType = field.getType().getCanonicalName();
                result.put(fieldName, fieldDataType);
            }

            field.setAccessible(accessible);
        }
        return result;
    }

    private Map<String, Map<String, String>> getValidationMessages(boolean convertLowerCamelToLowerUnderscore) throws Exception {
        // Starts from the schema messages, so columns with no matching field keep their defaults.
        Map<String, Map<String, String>> result = new HashMap<>(defaultModelValidationMessages);
        Class<?> cls = getClass();
        Field[] fieldlist = cls.getDeclaredFields();

        for (Field field : fieldlist) {
            boolean accessible = field.isAccessible();
            field.setAccessible(true);

            if (isModelField(field)) {
                String fieldName = adjustedFieldName(field, convertLowerCamelToLowerUnderscore);
                // A field with no validation annotations still gets an empty map, replacing any
                // schema messages under the same key in this result.
                Map<String, String> messages = new HashMap();

                // Each present annotation adds one message keyed by its ValidationType name, built
                // with the same helper that validate uses for its error text.
                if (field.isAnnotationPresent(Required.class)) {
                    Required required = field.getAnnotation(Required.class);
                    messages.put(ValidationType.REQUIRED.toString(), getMessage(field, required));
                }

                if (field.isAnnotationPresent(MinLength.class)) {
                    MinLength minLength = field.getAnnotation(MinLength.class);
                    messages.put(ValidationType.MINLENGTH.toString(), getMessage(field, minLength));
                }

                if (field.isAnnotationPresent(MaxLength.class)) {
                    MaxLength maxLength = field.getAnnotation(MaxLength.class);
                    messages.put(ValidationType.MAXLENGTH.toString(), getMessage(field, maxLength));
                }

                if (field.isAnnotationPresent(Pattern.class)) {
                    Pattern pattern = field.getAnnotation(Pattern.class);
                    messages.put(ValidationType.PATTERN.toString(), getMessage(field, pattern));
                }

                result.put(fieldName, messages);
            }

            field.setAccessible(accessible);
        }
        return result;
    }

    private void validate(Field field) throws Exception {
        // Reads the value that fromMap has just stored.
        Object fieldValue = field.get(this);

        // Only null fails this check; an empty string passes Required.
        if (field.isAnnotationPresent(Required.class)) {
            Required required = field.getAnnotation(Required.class);
            if (fieldValue == null) {
                throw new Exception(getMessage(field, required));
            }
        }

        if (field.isAnnotationPresent(MinLength.class)) {
            MinLength minLength = field.getAnnotation(MinLength.class);
            // Length is taken from the string form, so Integer 12345 with MinLength(6) fails
            // because "12345" has five characters. Null skips the check, so a field without
            // Required may stay empty.
            if (fieldValue != null && fieldValue.toString().length() < minLength.value()) {
                throw new Exception(getMessage(field, minLength));
            }
        }

        if (field.isAnnotationPresent(MaxLength.class)) {
            MaxLength maxLength = field.getAnnotation(MaxLength.class);
            if (fieldValue != null && fieldValue.toString().length() > maxLength.value()) {
                throw new Exception(getMessage(field, maxLength));
            }
        }

        if (field.isAnnotationPresent(Pattern.class)) {
            Pattern pattern = field.getAnnotation(Pattern.class);
            if (fieldValue != null) {
                // The regex comes from the RegexPattern constant's toString and is compiled again
                // on each call.
                java.util.regex.Pattern patternCompiler = java.util.regex.Pattern.compile(pattern.value().toString());
                Matcher matcher = patternCompiler.matcher(fieldValue.toString());

                // find accepts a match anywhere in the text, so "ab1" passes a digit pattern
                // unless that pattern is anchored.
                if (!matcher.find()) {
                    throw new Exception(getMessage(field, pattern));
                }
            }
        }
    }

    private String adjustedFieldName(Field field, boolean convertLowerCamelToLowerUnderscore) {
        String fieldName = field.getName();

        if (convertLowerCamelToLowerUnderscore) {
            // Uses Guava CaseFormat, for example "createdAt" becomes "created_at".
            return CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, fieldName);
        } else {
            return fieldName;
        }
    }

    private Object adjustedValue(Field field, boolean inverse) throws Exception {
        Object fieldValue = field.get(this);

        // true is the output direction used by toMap; false is the input direction used by
        // fromMap.
        if (inverse) {
            if (boolean.class.equals(field.getType()) && fieldValue != null) {
                fieldValue = ((Boolean) fieldValue) ? 1 : 0;
            }
        } else {
            // Reached from fromMap, where a primitive field always holds a value.
            if ((int.class.equals(field.getType()) || long.class.equals(field.getType()))
                    && fieldValue == null) {
                return 0;
            }

            if (boolean.class.equals(field.getType()) && fieldValue != null) {
                // Gives true for a value whose text is "1" or that equals Boolean true, and false
                // for any other value.
                return fieldValue.toString().equals("1") || fieldValue.equals(true);
            }
        }

        return fieldValue;
    }

    private boolean isModelField(Field field) {
        String fieldName = field.getName();

        // Skips DTOModel's own bookkeeping fields by name, and this$0, the hidden reference a
        // non-static inner class holds to its outer instance. A subclass field using any of these
        // names is skipped too.
        if ("this$0".equals(fieldName) || "i18nMessages".equals(fieldName)
                || "defaultModel".equals(fieldName)
                || "defaultModelAttributes".equals(fieldName)
                || "defaultModelValidationMessages".equals(fieldName)
                ) {
            return false;
        }

        return true;
    }

    /**
     *********************************
     *           Initialization      *
     *   if model extends Model      *
     *********************************
     */
    private void addDefaultModel(Class<? extends Model> modelClass) {
        MetaModel metamodel = ModelDelegate.metaModelOf(modelClass);
        Map<String, ColumnMetadata> metadata = metamodel.getColumnMetadata();
        // Holds the composite key columns, or only the id column when the model has no composite
        // keys.
        List<String> primaryKeys = primaryKeys(metamodel);

        for (Map.Entry<String, ColumnMetadata> entryMetadata : metadata.entrySet()) {
            Map<String, String> messages = new HashMap();
            String columnName = entryMetadata.getValue().getColumnName();
            String columnType = entryMetadata.getValue().getTypeName();
            int columnSize = entryMetadata.getValue().getColumnSize();

            // Only composite keys get a required message; a single id column gets none.
            if (primaryKeys.size() > 1 && primaryKeys.contains(columnName)) {
                Map<String, Object> parameter = new HashMap();
                parameter.put("field_name", columnName);
                String message = i18nMessages.getMessage("REQUIRED", parameter);

                messages.put(ValidationType.REQUIRED.toString(), message);
            }

            // A column reported with size 50 gets a maxlength message whose value parameter is 50;
            // sizes of 0 or 1 add nothing.
            if (columnSize > 1) {
                Map<String, Object> parameter = new HashMap();
                parameter.put("field_name", columnName);
                parameter.put("value", columnSize);
                String message = i18nMessages.getMessage("MAXLENGTH", parameter);

                messages.put(ValidationType.MAXLENGTH.toString(), message);
            }

            // A null placeholder makes toMap list every column even when no field or input value
            // exists for it.
            defaultModel.put(columnName, null);
            defaultModelAttributes.put(columnName, columnType);
            defaultModelValidationMessages.put(columnName, messages);
        }
    }

    private List<String> primaryKeys(MetaModel metamodel) {
        // Wraps the single id name in an array so callers always receive a list.
        String[] primaryKeys = (metamodel.getCompositeKeys() != null)
                ? metamodel.getCompositeKeys() : new String[]{metamodel.getIdName()};
        return Arrays.asList(primaryKeys);
    }

    /* Config data here */
    private Map<String, Object> defaultModel;
    private Map<String, String> defaultModelAttributes;
    private Map<String, Map<String, String>> defaultModelValidationMessages;

    /* i18n Message */
    private CoreMessage i18nMessages;

    /**
     * Initialization with model class
     *
     * @param modelClass Model class from activeJDBC
     */
    public DTOModel(Class<? extends Model> modelClass) {
        // initialization must run first, because it creates the maps and the message source that
        // addDefaultModel writes to and reads from.
        initialization();
        addDefaultModel(modelClass);
    }

    /**
     * Initialization without model class
     */
    public DTOModel() {
        initialization();
    }

    /**
     * Gets class from the stack trace, null if it cannot be loaded
     */
    private Class<?> getCallerClass() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Takes the class name from the second frame of the current thread's stack trace.
        String clazzName = stackTrace[1].getClassName();

        try {
            return Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            // Returns null when the class cannot be loaded; the stack trace is printed and no
            // exception is thrown.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collection of initialization
     */
    private void initialization() {
        defaultModel = new HashMap();
        defaultModelAttributes = new HashMap();
        defaultModelValidationMessages = new HashMap();

        Class<?> callerClass = getCallerClass();
        // Borrows the message source of a CoreResponse built for that class, so lookups use the
        // "id"/"ID" pair and the class name that CoreResponse passes to CoreMessage.
        i18nMessages = (new CoreResponse(callerClass)).i18nMessages();
    }


    /**
     * Gets required message with specific field name
     */
    private String getMessage(Field field, Required required) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("field_name", field.getName());
        // The annotation's i18nKey picks the message template; the field_name parameter holds the
        // Java field name, not the converted key.
        return i18nMessages.getMessage(required.i18nKey(), parameter);
    }

    /**
     * Gets min length message with specific field name and value
     */
    private String getMessage(Field field, MinLength minLength) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("field_name", field.getName());
        // The value parameter carries the annotation's minimum length into the message.
        parameter.put("value", minLength.value());

        return i18nMessages.getMessage(minLength.i18nKey(), parameter);
    }

    /**
     * Gets max length message with specific field name and value
     */
    private String getMessage(Field field, MaxLength maxLength) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("field_name", field.getName());
        parameter.put("value", maxLength.value());

        return i18nMessages.getMessage(maxLength.i18nKey(), parameter);
    }

    /**
     * Gets pattern message with specific field name and pattern name
     */
    private String getMessage(Field field, Pattern pattern) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("field_name", field.getName());
        // The message names the pattern by its getPatternName text rather than by the regex
        // itself.
        parameter.put("pattern_name", pattern.value().getPatternName());

        return i18nMessages.getMessage(pattern.i18nKey(), parameter);
    }


    /**
     *********************************
     *      Validation Annotation    *
     *********************************
     */

    /**
     * Plugin for enforce validation to be required
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface Required {
        /**
         * Overriding i18nKey lets one field use its own message template for the same check.
         */
        String i18nKey() default "REQUIRED";
    }

    /**
     * Plugin for validation be min length
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface MinLength {
        /**
         * Minimum number of characters in the value's string form.
         */
        int value();

        String i18nKey() default "MINLENGTH";
    }


    /**
     * Plugin for validation be maximum length
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface MaxLength {
        /**
         * Maximum number of characters in the value's string form.
         */
        int value();

        String i18nKey() default "MAXLENGTH";
    }

    /**
     * Plugin for validation be pattern
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface Pattern {
        /**
         * Defaults to RegexPattern.ALL when no constant is given.
         */
        RegexPattern value() default RegexPattern.ALL;

        String i18nKey() default "PATTERN";
    }
}
