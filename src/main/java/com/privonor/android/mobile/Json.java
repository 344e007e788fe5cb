/*
 * Wraps an org.json JSONObject so that field reads come back as Maybe, or as Either when a
 * Supplier<Error> is given. Missing, null or badly typed fields become none, or the supplied error
 * on the left. Writes go through chainable put methods that change the wrapped object in place and
 * return the same wrapper; any JSONException they hit is logged and swallowed. canonicalize turns
 * a value tree into fixed text with sorted keys and null fields dropped, so equal content gives
 * equal text whatever order its keys were added in.
 */
package com.privonor.android.mobile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An internal utility class for working with JSONs, providing a more convenient API for retrieving field values
 * wrapped in {@link Maybe} or {@link Either}.
 */
final class Json {
    /**
     * Changed by every put overload; getObject wraps the child JSONObject found in this tree
     * itself, so writes through a nested wrapper also show up here.
     */
    private final JSONObject raw;

    private Json(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject unwrap() {
        return raw;
    }

    /**
     * Builds a key-order-independent string by recursion. Object keys that are absent or hold
     * JSONObject.NULL are skipped and the rest are quoted in sorted order; arrays keep their
     * element order, and a NULL element prints as null. For example {"b":1,"a":null,"c":[2,"x"]}
     * becomes {"b":1,"c":[2,"x"]}.
     */
    private static String canonicalize(Object value) {
        if (value instanceof JSONObject) {
            final JSONObject obj = (JSONObject) value;

            List<String> keys = new ArrayList<>(obj.length());
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                final var k = it.next();
                if (!obj.isNull(k)) {
                    keys.add(k);
                }
            }
            // Sorting by String natural order is what makes the output independent of the order
            // the keys were inserted in.
            Collections.sort(keys);

            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < keys.size(); i++) {
                String k = keys.get(i);
                if (i > 0) sb.append(',');
                sb.append(JSONObject.quote(k)).append(':').append(canonicalize(obj.opt(k)));
            }
            sb.append('}');
            return sb.toString();
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < arr.length(); i++) {
                if (i > 0) sb.append(',');
                sb.append(canonicalize(arr.opt(i)));
            }
            sb.append(']');
            return sb.toString();
        }
        if (value instanceof String) {
            // quote() handles escaping & producing valid JSON string literal
            return JSONObject.quote((String) value);
        }
        // For numbers/booleans/null/ints/longs fall back to toString
        return String.valueOf(value);
    }

    public static Json empty() {
        return new Json(new JSONObject());
    }

    public static Json of(JSONObject json) {
        return new Json(json);
    }

    /**
     * Only JSONException is caught, and the error keeps it as the cause; the input must be a JSON
     * object, so a top-level array also ends up as a left.
     */
    public static Either<Error, Json> parse(String input) {
        try {
            return Either.right(new Json(new JSONObject(input)));
        } catch (JSONException ex) {
            return Either.left(Error.of(ex, "Failed to parse JSON"));
        }
    }

    /**
     * Reads through getString, so a numeric field is parsed from its text form; a field that
     * getString leaves out, or that BigDecimalUtils.fromString rejects, gives none.
     */
    public Maybe<BigDecimal> getBigDecimal(String fieldName) {
        return getString(fieldName).flatMap(v ->
                BigDecimalUtils.fromString(v).asMaybeRight()
        );
    }

    /**
     * Any JSONException, whether from a missing field or a value that can't be read as a boolean,
     * turns into none instead of propagating.
     */
    public Maybe<Boolean> getBoolean(String fieldName) {
        try {
            return Maybe.of(raw.getBoolean(fieldName));
        } catch (JSONException ex) {
            return Maybe.none();
        }
    }

    /**
     * isNull covers both absent and explicit-null fields, so both give none; any other value goes
     * through canonicalize, which means a string field comes back quoted, e.g. abc becomes "abc"
     * with the quotes included.
     */
    public Maybe<String> getCanonicalText(String fieldName) {
        return Maybe.<String>whenFlat(!raw.isNull(fieldName), () ->
                Maybe.ofNullable(raw.opt(fieldName))
                        .map(Json::canonicalize));
    }

    public Maybe<Integer> getInt(String fieldName) {
        try {
            return Maybe.of(raw.getInt(fieldName));
        } catch (JSONException ex) {
            return Maybe.none();
        }
    }

    /**
     * Copies the key names in raw's iteration order, including keys whose value is null; later
     * puts do not change the returned list.
     */
    public List<String> getKeys() {
        final var res = new ArrayList<String>(raw.length());
        for (final var it = raw.keys(); it.hasNext(); ) {
            res.add(it.next());
        }
        return Collections.unmodifiableList(res);
    }

    public Maybe<Long> getLong(String fieldName) {
        try {
            return Maybe.of(raw.getLong(fieldName));
        } catch (JSONException ex) {
            return Maybe.none();
        }
    }

    /**
     * optJSONObject yields null for a missing field and for a value that is not an object, and
     * both become none.
     */
    public Maybe<Json> getObject(String fieldName) {
        return Maybe.ofNullable(raw.optJSONObject(fieldName)).map(Json::of);
    }

    /**
     * Elements that are not objects are dropped, so the result can be shorter than the array; a
     * missing or non-array field gives an empty list.
     */
    public List<Json> getObjectArray(String fieldName) {
        final JSONArray array = raw.optJSONArray(fieldName);
        if (array == null)
            return Collections.emptyList();
        List<Json> objects = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            final var object = array.optJSONObject(i);
            if (object != null)
                objects.add(of(object));
        }
        return Collections.unmodifiableList(objects);
    }

    /**
     * Reads through optString, so numbers and booleans come back as their text, and the result is
     * whatever NonEmptyString.of accepts.
     */
    public Maybe<String> getString(String fieldName) {
        return Maybe.fromOptional(NonEmptyString.of(raw.optString(fieldName)))
                .map(NonEmptyString::getString);
    }

    /**
     * Each element passes through optString and NonEmptyString.of; a rejected element is dropped
     * rather than failing the whole list.
     */
    public List<String> getStringList(String fieldName) {
        final JSONArray array = raw.optJSONArray(fieldName);
        if (array == null)
            return Collections.emptyList();

        List<String> strings = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++) {
            NonEmptyString.of(array.optString(i))
                    .ifPresent(ns -> strings.add(ns.getString()));
        }

        return Collections.unmodifiableList(strings);
    }

    public Json put(String fieldName, String value) {
        try {
            raw.put(fieldName, value);
        } catch (JSONException ex) {
            Logger.errorD(ex, "Unexpected JSONException putting String key=%s", fieldName);
        }

        return this;
    }

    public Json put(String fieldName, long value) {
        try {
            raw.put(fieldName, value);
        } catch (JSONException ex) {
            Logger.errorD(ex, "Unexpected JSONException putting long key=%s", fieldName);
        }

        return this;
    }

    public Json put(String fieldName, boolean value) {
        try {
            raw.put(fieldName, value);
        } catch (JSONException ex) {
            Logger.errorD(ex, "Unexpected JSONException putting boolean key=%s", fieldName);
        }

        return this;
    }

    public Json put(String fieldName, Collection<String> values) {
        try {
            raw.put(fieldName, new JSONArray(values));
        } catch (JSONException ex) {
            Logger.errorD(ex, "Unexpected JSONException putting String collection key=%s", fieldName);
        }

        return this;
    }

    /**
     * Stores the child's JSONObject itself rather than a copy, so later changes made through value
     * also appear here; a null value throws from unwrap.
     */
    public Json put(String fieldName, Json value) {
        try {
            raw.put(fieldName, value.unwrap());
        } catch (JSONException ex) {
            Logger.errorD(ex, "Unexpected JSONException putting Json key=%s", fieldName);
        }
        return this;
    }

    /**
     * Skipping null keeps any existing value, whereas JSONObject.put with a null value removes the
     * key.
     */
    public Json putIfNonNull(String fieldName, String possiblyNullValue) {
        if (possiblyNullValue != null)
            put(fieldName, possiblyNullValue);
        return this;
    }

    public Json putIfNonNull(String fieldName, Json possiblyNullValue) {
        if (possiblyNullValue != null)
            put(fieldName, possiblyNullValue);
        return this;
    }

    /**
     * These Either overloads only convert the Maybe result, calling onLeft for the none case, so
     * they follow exactly the same missing and invalid rules as their Maybe counterparts.
     */
    public Either<Error, BigDecimal> getBigDecimal(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getBigDecimal(fieldName).toEither(onLeft); }

    public Either<Error, Json> getObject(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getObject(fieldName).toEither(onLeft); }

    public Either<Error, String> getString(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getString(fieldName).toEither(onLeft); }

    public Either<Error, Boolean> getBoolean(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getBoolean(fieldName).toEither(onLeft); }

    public Either<Error, Integer> getInt(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getInt(fieldName).toEither(onLeft); }

    public Either<Error, Long> getLong(
            String fieldName,
            Supplier<Error> onLeft
    ) { return getLong(fieldName).toEither(onLeft); }
}
