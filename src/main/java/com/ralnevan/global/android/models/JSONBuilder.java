package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON conversion helpers for Ralnevan model objects
 */
@PublicAPI
public class JSONBuilder {

    /**
     * Utility method to convert a value to its JSON representation
     *
     * @param obj
     *            the value to convert
     * @return a JSONObject, a JSONArray or the value itself if it is a JSON primitive
     * @throws JSONConversionException
     */
    public Object getJSONValue(Object obj) throws JSONConversionException {
        // Null becomes JSONObject.NULL, so it can still be stored in a JSONArray or JSONObject as
        // an explicit JSON null.
        if (obj == null) {
            return JSONObject.NULL;
        }
        Class<?> clr = obj.getClass();

        // simple types or lists
        if (!(obj instanceof JSONObject)) {
            // Annotated or anonymous classes are tested before Iterable, so an annotated class
            // that is also Iterable becomes an object, not an array.
            if (clr.isAnnotationPresent(ExposeAsObject.class) || clr.isAnonymousClass()) {
                return toJSONObject(obj);
            } else if (obj instanceof Iterable<?>) {
                return toJSONArray((Iterable<?>) obj);
            } else if (clr.isArray()) {
                // int, boolean and long arrays use the typed overloads. Other primitive arrays,
                // such as double[] or char[], are read through reflection with each element boxed.
                if (clr.getComponentType() == int.class) {
                    return toJSONArray((int[]) obj);
                } else if (clr.getComponentType() == boolean.class) {
                    return toJSONArray((boolean[]) obj);
                } else if (clr.getComponentType() == long.class) {
                    return toJSONArray((long[]) obj);
                } else if (clr.getComponentType().isPrimitive()) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < Array.getLength(obj); i++) {
                        array.put(Array.get(obj, i));
                    }
                    return array;
                } else {
                    // Reference arrays convert each element recursively, with null elements
                    // becoming JSONObject.NULL.
                    return toJSONArray((Object[]) obj);
                }
            }
            // only JSON primitive types are passed through as they are
            else if (!(obj instanceof Number || obj instanceof Boolean || obj instanceof String)) {
                throw new JSONConversionException("Type cannot be converted to JSON object");
            }
        }
        // JSONObject instances and Number, Boolean and String values are returned unchanged.
        return obj;
    }

    /**
     * Walks the dot-separated path, creating objects on the way, and puts the converted value
     * under the last token. For example, "a.b.c" ensures "a" and "a.b" exist and puts the value
     * under "c". StringTokenizer skips empty tokens, so "a..b" is the same as "a.b". A path with
     * no tokens makes nextToken throw NoSuchElementException.
     */
    private void putAtPath(JSONObject jsonObject, String path, Object val) throws JSONConversionException {
        try {
            String key = null;
            JSONObject obj = jsonObject;
            StringTokenizer rootTokenizer = new StringTokenizer(path, ".");
            // intermediate objects along the dotted path are created when missing
            key = rootTokenizer.nextToken();
            while (rootTokenizer.hasMoreTokens()) {
                // optJSONObject also returns null when the key holds a non-object value, so that
                // value is replaced by a new empty object.
                JSONObject child = obj.optJSONObject(key);
                if (child == null) {
                    child = new JSONObject();
                    obj.put(key, child);
                }
                obj = child;
                key = rootTokenizer.nextToken();
            }
            Object value = getJSONValue(val);
            JSONObject existing = obj.optJSONObject(key);
            // Merging happens only when both the existing and the new value are objects. New
            // members overwrite same-named ones. In every other case the new value replaces
            // whatever was at the key.
            if (existing != null && value instanceof JSONObject) {
                // merge, so that members put below this path before (e.g. "evpl.plst" before "evpl") are kept
                for (Iterator<String> names = ((JSONObject) value).keys(); names.hasNext();) {
                    String name = names.next();
                    existing.put(name, ((JSONObject) value).get(name));
                }
            } else {
                obj.put(key, value);
            }
        } catch (JSONException e) {
            // Only JSONException is wrapped here. Conversion errors from getJSONValue already are
            // JSONConversionException.
            throw new JSONConversionException("error during addJsonValue", e);
        }
    }

    private void putExposedMembers(final JSONObject jsonObject, Class<?> clz, Object object)
            throws JSONConversionException, IllegalArgumentException, InvocationTargetException {
        // do not put members if clz is neither annotated as object nor anonymous!
        if (clz.isAnnotationPresent(ExposeAsObject.class) || clz.isAnonymousClass()) {
            // getSuperclass is null for Object and for interfaces, which ends the recursion.
            Class<?> superClz = clz.getSuperclass();
            if (superClz != null) {
                putExposedMembers(jsonObject, superClz, object);
            }

            Class<?>[] interfaces = clz.getInterfaces();
            for (Class<?> i : interfaces) {
                putExposedMembers(jsonObject, i, object);
            }

            for (Field field : clz.getDeclaredFields()) {
                ExposeAsField exposeAnn = field.getAnnotation(ExposeAsField.class);
                Object val = null;
                try {
                    // setAccessible lets private fields be read. A field that still cannot be read
                    // keeps val null and is skipped.
                    field.setAccessible(true);
                    val = field.get(object);
                } catch (IllegalAccessException e) {
                }
                // Null values are left out rather than written as JSON null.
                if (exposeAnn != null && val != null) {
                    putAtPath(jsonObject, exposeAnn.path(), val);
                }
            }

            for (Method method : clz.getDeclaredMethods()) {
                ExposeAsField exposeAnn = method.getAnnotation(ExposeAsField.class);
                Object val = null;
                // only annotated methods are invoked
                if (exposeAnn != null) {
                    try {
                        method.setAccessible(true);
                        // Invoked with no arguments, so an annotated method with parameters raises
                        // IllegalArgumentException. An exception thrown by the method itself
                        // arrives as InvocationTargetException.
                        val = method.invoke(object);
                    } catch (IllegalAccessException e) {
                    }
                }
                if (exposeAnn != null && val != null) {
                    putAtPath(jsonObject, exposeAnn.path(), val);
                }
            }
        }
    }

    /**
     * Utility method to convert a member to JSON object
     */
    public JSONObject toJSONObject(Object obj) throws JSONConversionException {
        // Every exception is rethrown wrapped in a JSONConversionException, including the
        // AnnotationExpectedException below and a NullPointerException for a null obj.
        try {
            JSONObject jsonObject = new JSONObject();

            Class<?> clz = obj.getClass();

            // anonymous classes are accepted without the annotation
            if (!clz.isAnnotationPresent(ExposeAsObject.class) && !clz.isAnonymousClass()) {
                throw new AnnotationExpectedException(ExposeAsObject.class, obj);
            }

            putExposedMembers(jsonObject, clz, obj);

            return jsonObject;
        } catch (Exception e) {
            throw new JSONConversionException("Error while toJsonObject", e);
        }
    }

    /**
     * Utility method to convert a iterable into JSON array
     */
    public JSONArray toJSONArray(Iterable<?> iter) throws JSONConversionException {
        JSONArray json = new JSONArray();

        // Each element is converted recursively, so nested lists become nested arrays.
        for (Object obj : iter) {
            json.put(getJSONValue(obj));
        }

        return json;
    }

    /**
     * Utility method to convert an array of integers into JSON array
     */
    public JSONArray toJSONArray(int[] iter) throws JSONConversionException {
        JSONArray json = new JSONArray();

        for (int obj : iter) {
            // Primitive elements go in directly and need no conversion.
            json.put(obj);
        }

        return json;
    }

    /**
     * Utility method to convert an array of boolean values into JSON array
     */
    public JSONArray toJSONArray(boolean[] iter) throws JSONConversionException {
        JSONArray json = new JSONArray();

        for (boolean obj : iter) {
            json.put(obj);
        }

        return json;
    }

    /**
     * Utility method to convert an array of long values into JSON array
     */
    public JSONArray toJSONArray(long[] iter) throws JSONConversionException {
        JSONArray json = new JSONArray();

        for (long obj : iter) {
            json.put(obj);
        }

        return json;
    }

    /**
     * Utility method to convert an array of object values into JSON array
     */
    public <T> JSONArray toJSONArray(T[] array) throws JSONConversionException {
        JSONArray json = new JSONArray();

        for (T obj : array) {
            json.put(getJSONValue(obj));
        }

        return json;
    }

    // EXCEPTIONS

    public class AnnotationExpectedException extends Exception {

        /**
         * Non-static inner class, so creating one needs an enclosing JSONBuilder instance.
         */
        private static final long serialVersionUID = 1L;
        private Class<?> expectedAnnotation = null;
        private Object obj = null;

        public AnnotationExpectedException(Class<?> annotation, Object obj) {
            // obj must be non-null, because its toString() builds the message.
            super("Expected object (" + obj.toString() + ") to have " + annotation.toString() + " annotation.");
            expectedAnnotation = annotation;
            this.obj = obj;
        }

        Class<?> getExpectedAnnotation() {
            return expectedAnnotation;
        }

        Object getObject() {
            return obj;
        }
    }

    /**
     * Non-static inner class, so it is created through a JSONBuilder instance.
     */
    public class JSONConversionException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Keeps the original exception as the cause.
         */
        public JSONConversionException(String sReason, Exception cause) {
            super(sReason, cause);
        }

        /**
         * Constructs a new exception with the specified detail message.
         *
         * @param sReason
         *            the detail message
         */
        public JSONConversionException(String sReason) {
            super(sReason);
        }

    }

}
