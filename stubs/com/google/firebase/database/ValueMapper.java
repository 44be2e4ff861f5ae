// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts between app objects and the stored form (null, String, Long, Double, Boolean, or an unmodifiable
 * non-empty Map of String to stored form), and back to plain Java values and objects.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    // ---- writing ----

    /** The stored form of a value; ServerValue.TIMESTAMP placeholders become now. */
    static Object toData(Object value, long now) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Every Number type is accepted here. BigDecimal and BigInteger are stored as doubles,
            // and Short and Byte as longs. The SDK refuses number types other than int, long,
            // float and double.
            return number((Number) value);
        }
        // A Character is stored as a one-letter string here, whereas the SDK refuses to serialize
        // a Character.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) {
                    return now;
                }
                throw new DatabaseException("Unknown server value: " + map.get(".sv"));
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = toData(e.getValue(), now);
                if (child != null) {
                    out.put((String) e.getKey(), child);
                }
            }
            return node(out);
        }
        // Any Collection, a Set included, is stored keyed by its iteration index, whereas the SDK
        // serializes only Lists and refuses other collections.
        if (value instanceof Collection) {
            Map<String, Object> out = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toData(item, now);
                if (child != null) {
                    out.put(Integer.toString(i), child);
                }
                i++;
            }
            return node(out);
        }
        // Arrays are stored like lists here, whereas the SDK refuses to serialize arrays and asks
        // for Lists.
        if (value.getClass().isArray()) {
            Map<String, Object> out = new HashMap<>();
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                Object child = toData(Array.get(value, i), now);
                if (child != null) {
                    out.put(Integer.toString(i), child);
                }
            }
            return node(out);
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : beanProperties(value).entrySet()) {
            Object child = toData(e.getValue(), now);
            if (child != null) {
                out.put(e.getKey(), child);
            }
        }
        return node(out);
    }

    static Object node(Map<String, Object> map) {
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (n instanceof java.math.BigDecimal || n instanceof java.math.BigInteger) {
            return number(n.doubleValue());
        }
        return n.longValue();
    }

    /** Readable properties of an object: public getters and public fields, less @Exclude. */
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Set<String> excluded = new HashSet<>();
        Class<?> cls = bean.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Exclude.class)) {
                    excluded.add(f.getName());
                    excluded.add(propertyName(f.getName(), f.getAnnotation(PropertyName.class)));
                }
            }
        }
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
                continue;
            }
            String base = getterBase(m);
            if (base == null) {
                continue;
            }
            String name = propertyName(base, m.getAnnotation(PropertyName.class));
            if (m.isAnnotationPresent(Exclude.class) || excluded.contains(name) || excluded.contains(base)) {
                excluded.add(name);
                out.remove(name);
                continue;
            }
            try {
                m.setAccessible(true);
                out.put(name, m.invoke(bean));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new DatabaseException("Could not read property " + name + " of " + cls.getName(), e);
            }
        }
        for (Field f : cls.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                continue;
            }
            String name = propertyName(f.getName(), f.getAnnotation(PropertyName.class));
            if (f.isAnnotationPresent(Exclude.class) || excluded.contains(name) || out.containsKey(name)) {
                continue;
            }
            try {
                out.put(name, f.get(bean));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not read field " + name + " of " + cls.getName(), e);
            }
        }
        return out;
    }

    private static String getterBase(Method m) {
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass")) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String propertyName(String base, PropertyName annotation) {
        return annotation != null ? annotation.value() : base;
    }

    // ---- reading ----

    /** Plain Java form of stored data: Map, List (for maps keyed 0..n), String, Long, Double, Boolean. */
    static Object toPlain(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Map<?, ?> map = (Map<?, ?>) data;
        int max = -1;
        boolean array = true;
        for (Object k : map.keySet()) {
            int i = intKey((String) k);
            if (i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(Integer.toString(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    private static int intKey(String k) {
        if (k.isEmpty() || k.length() > 9 || (k.length() > 1 && k.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < k.length(); i++) {
            if (!Character.isDigit(k.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(k);
    }

    /** Converts a plain value to the given type: boxes, enums, maps, lists or objects with setters/fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return convert(value, upper.length > 0 ? upper[0] : Object.class);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), args[1]));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                Collection<Object> out = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
                for (Object item : asList(value)) {
                    out.add(convert(item, args[0]));
                }
                return out;
            }
            return convert(value, raw);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Arrays are not supported, use Lists instead");
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return value;
        }
        if (cls == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, cls);
        }
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, cls);
            }
            Number n = (Number) value;
            if (cls == Long.class || cls == long.class) {
                return n.longValue();
            }
            if (cls == Integer.class || cls == int.class) {
                // A value outside the int range wraps silently here, so 3000000000 becomes
                // -1294967296, whereas the SDK throws for a number out of 32-bit range.
                return n.intValue();
            }
            if (cls == Double.class || cls == double.class) {
                return n.doubleValue();
            }
            if (cls == Float.class || cls == float.class) {
                return n.floatValue();
            }
            // Short and byte targets are filled by narrowing here, whereas the SDK refuses to
            // deserialize to short or byte.
            if (cls == Short.class || cls == short.class) {
                return n.shortValue();
            }
            if (cls == Byte.class || cls == byte.class) {
                return n.byteValue();
            }
            return n;
        }
        if (cls.isEnum()) {
            if (value instanceof String) {
                return Enum.valueOf((Class<Enum>) cls, (String) value);
            }
            throw mismatch(value, cls);
        }
        if (Map.class.isAssignableFrom(cls)) {
            return new HashMap<>(asMap(value));
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return Set.class.isAssignableFrom(cls) ? new HashSet<>(asList(value)) : new ArrayList<>(asList(value));
        }
        if (cls.isArray()) {
            throw new DatabaseException("Arrays are not supported, use Lists instead");
        }
        return toBean(asMap(value), cls);
    }

    private static Map<String, Object> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof List) {
            Map<String, Object> out = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    out.put(Integer.toString(i), list.get(i));
                }
            }
            return out;
        }
        throw new DatabaseException("Expected a Map while deserializing, but got a " + value.getClass());
    }

    private static List<Object> asList(Object value) {
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Map) {
            return new ArrayList<>(((Map<String, Object>) value).values());
        }
        throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
    }

    private static DatabaseException mismatch(Object value, Class<?> cls) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + cls.getName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : cls.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                    && m.getName().startsWith("set") && m.getName().length() > 3 && !m.isAnnotationPresent(Exclude.class)) {
                setters.put(propertyName(decapitalize(m.getName().substring(3)), m.getAnnotation(PropertyName.class)), m);
            }
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field f : cls.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                    && !Modifier.isFinal(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                fields.put(propertyName(f.getName(), f.getAnnotation(PropertyName.class)), f);
            }
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.setAccessible(true);
                        setter.invoke(bean, v);
                    }
                    continue;
                }
                Field field = fields.get(e.getKey());
                if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) {
                        field.set(bean, v);
                    }
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set property " + e.getKey() + " of " + cls.getName(), ex);
            }
        }
        return bean;
    }
}
