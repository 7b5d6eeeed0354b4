package core.io.helper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.UntypedObjectDeserializer;

import java.io.IOException;
import java.text.ParseException;

/**
 * Reads untyped JSON as Jackson does by default, except that a string in one of ObjectHelper's
 * date and time formats becomes its java.sql value; nested values pass through here as well.
 */
public class CustomObjectDeserializer extends UntypedObjectDeserializer {

    public CustomObjectDeserializer() {
        // Null list and map types keep Jackson's default containers for arrays and objects.
        super(null, null);
    }

    @Override
    public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Only string tokens are tried, so numbers and booleans keep their usual types, e.g. 5
        // stays an Integer.
        if (parser.hasToken(JsonToken.VALUE_STRING)) {
            try {
                return ObjectHelper.tryParseToDateTime(parser.getText());
            } catch (ParseException e) {
                // A string in none of the formats is returned as read, e.g. "2024 plan".
                return parser.getText();
            }
        }
        return super.deserialize(parser, context);
    }
}
