/*
 * Turns a bean graph into a flat, path-addressed list of items for an editor, and edits that graph
 * by path. Every path is resolved by walk, which climbs from the root one segment at a time using
 * getParentName and tracks both the value and the declared type, so types are known even past null
 * values. Writes never change an array in place: set, addItem and delItem build a new array and
 * pass it to the setter of the property that owns it. Nested objects are made by a factory method
 * on their owner or by a public no-argument constructor.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.web.webbean.WebBeanImpl;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes bean properties by path ("port", "proxy.url", "allowedHosts[1]",
 * "securityProviders[0].providerName", "" for the object itself) through java.beans.Introspector.
 * Beans may be dynamic proxies, so no Object method is ever called on them.
 */
public class SPReflectionHelper
{
    /** One property found by getAllNames or getArrayItemNames. */
    public static class NamedItem
    {
        /**
         * Full path from the root, e.g. "securityProviders[0].providerName".
         */
        public String name;
        /**
         * Resource key: the caller's prefix, a dot, then the path.
         */
        public String resName;
        /**
         * True when the resource for resName with suffix _HIDDEN is exactly "true".
         */
        public boolean hidden;
        /**
         * In addNames this needs the caller's flag and a setter; array elements copy the array
         * item's value.
         */
        public boolean rw;
        /**
         * Result of the owner's public no-argument list<Property>() method when it exists,
         * otherwise null.
         */
        public Object[] list;
        /**
         * Set only for a nested-object property whose value is null and that either of make's two
         * routes could create.
         */
        public boolean allowedCreateInstance;
        /**
         * Set for a nested-object property that currently holds a value, so it can be nulled by
         * removeInstance.
         */
        public boolean allowedRemoveInstance;
    }

    /** Lists every readable property of obj, recursively, each parent before its children. */
    public static NamedItem[] getAllNames(Object obj, boolean RW, WebBeanImpl bean, String resPrefix) throws IntrospectionException
    {
        // The root is introspected through beanClass, so a proxy lists its first interface's
        // properties; obj must not be null.
        List l = new ArrayList();
        addNames(l, obj, beanClass(obj), "", RW, bean, resPrefix);
        return (NamedItem[]) l.toArray(new NamedItem[l.size()]);
    }

    /**
     * Adds one item per readable property, then recurses into that property's value, so the list
     * is in pre-order: "proxy", then "proxy.url", then the next property.
     */
    static void addNames(List l, Object owner, Class type, String path, boolean RW, WebBeanImpl bean, String resPrefix) throws IntrospectionException
    {
        PropertyDescriptor[] pds = props(type);
        for (int i = 0; i < pds.length; i++)
        {
            Method rm = pds[i].getReadMethod();
            String pn = pds[i].getName();
            // Write-only properties have nothing to show, and "class" is the getter
            // Object.getClass.
            if (rm == null || pn.equals("class")) continue;
            String name = path.equals("") ? pn : path + "." + pn;
            Class t = pds[i].getPropertyType();
            // The getter runs for every property, hidden ones included. owner is never null here,
            // because addChildren stops at null values.
            Object val = invoke(rm, owner, null);
            NamedItem ni = item(name, resPrefix + "." + name, bean);
            ni.rw = RW && pds[i].getWriteMethod() != null;
            // For example, property "host" looks for listHost(): the first letter is upper-cased
            // and the rest kept.
            Method lm = method(type, "list" + pn.substring(0, 1).toUpperCase() + pn.substring(1));
            // The list method must return an object array for this cast.
            if (lm != null) ni.list = (Object[]) invoke(lm, owner, null);
            if (isNested(t))
            {
                // Create is offered only for an empty slot, through the same routes make uses: the
                // owner's new<simple name>() or a public no-argument constructor of the declared
                // type.
                ni.allowedCreateInstance = val == null && (method(type, "new" + t.getSimpleName()) != null || ctor(t) != null);
                ni.allowedRemoveInstance = val != null;
            }
            l.add(ni);
            // Array elements inherit this item's rw, while properties of a nested object are
            // judged again against RW and their own setters.
            addChildren(l, val, t, name, ni.rw, RW, bean, resPrefix);
        }
    }

    // Elements of an array, or properties of a nested object.
    static void addChildren(List l, Object val, Class t, String name, boolean rw, boolean RW, WebBeanImpl bean, String resPrefix) throws IntrospectionException
    {
        // A null array or nested object has no child items.
        if (val == null) return;
        if (t.isArray())
        {
            // Elements are typed by the declared component type, not by their runtime classes.
            Class ct = t.getComponentType();
            for (int i = 0; i < Array.getLength(val); i++)
            {
                // For example, "allowedHosts" with three elements gives allowedHosts[0] to
                // allowedHosts[2]; arrays of arrays give a[0][1].
                String en = name + "[" + i + "]";
                NamedItem ni = item(en, resPrefix + "." + en, bean);
                ni.rw = rw;
                l.add(ni);
                addChildren(l, Array.get(val, i), ct, en, rw, RW, bean, resPrefix);
            }
        }
        else if (isNested(t)) addNames(l, val, t, name, RW, bean, resPrefix);
    }

    /** Header of an array group: one item per readable property of the component type. */
    public static NamedItem[] getArrayItemNames(Object array, String suffix, WebBeanImpl bean, String resName) throws IntrospectionException
    {
        // getComponentType is null for any non-array, which is reported as an
        // IntrospectionException.
        Class ct = array.getClass().getComponentType();
        if (ct == null) throw new IntrospectionException("not an array: " + resName);
        List l = new ArrayList();
        // Arrays of primitives, wrappers or strings produce an empty header.
        if (!isPrimitive(ct))
        {
            PropertyDescriptor[] pds = props(ct);
            for (int i = 0; i < pds.length; i++)
            {
                // Names are bare property names, while resource keys concatenate resName, suffix,
                // a dot and the name.
                String pn = pds[i].getName();
                if (pds[i].getReadMethod() != null && !pn.equals("class"))
                    l.add(item(pn, resName + suffix + "." + pn, bean));
            }
        }
        return (NamedItem[]) l.toArray(new NamedItem[l.size()]);
    }

    static NamedItem item(String name, String resName, WebBeanImpl bean)
    {
        NamedItem ni = new NamedItem();
        ni.name = name;
        ni.resName = resName;
        // The resource is looked up in the bean's own task first, then in the server preferences
        // task.
        ni.hidden = "true".equals(getResourceWithDefault(bean, ServerPreferencesMainTask.ID, resName, "_HIDDEN"));
        return ni;
    }

    /** "proxy.url" gives "proxy", "a[0]" gives "a", "a[0].b" gives "a[0]", "port" gives "". */
    public static String getParentName(String path)
    {
        // The later of the last '.' and the last '[' ends the parent. The rest, with its leading
        // '.' or '[', is the segment that set, walk and delItem get from
        // path.substring(parent.length()).
        int i = Math.max(path.lastIndexOf('.'), path.lastIndexOf('['));
        return i < 0 ? "" : path.substring(0, i);
    }

    /** Part after the last '.'. */
    public static String getLocalName(String resName)
    {
        // With no dot, lastIndexOf gives -1 and the whole string is returned; "a.b[0]" gives
        // "b[0]".
        return resName.substring(resName.lastIndexOf('.') + 1);
    }

    /** Primitives, their wrappers and String. */
    public static boolean isPrimitive(Class c)
    {
        // These types get no header items in getArrayItemNames and no constructed element in
        // addItem. New elements keep the array default: null for String and wrappers, zero or
        // false for primitives.
        return c.isPrimitive() || c == String.class || c == Integer.class || c == Long.class
            || c == Boolean.class || c == Short.class || c == Byte.class || c == Character.class
            || c == Double.class || c == Float.class;
    }

    /** Resource of the bean's running task, else of task taskId; null when neither has it. */
    public static String getResourceWithDefault(WebBeanImpl bean, String taskId, String key, String suffix)
    {
        // The task resource is consulted only when the bean returns null.
        String r = bean.getResource(key, suffix);
        return r != null ? r : WebBeanImpl.getTaskResource(taskId, key, suffix);
    }

    /** Declared type at path; an element gives the component type, "" the object's bean class. */
    public static Class getType(Object obj, String path) throws IntrospectionException
    {
        // Because this goes through walk, it works when values on the path are null, as long as
        // each declared type has the next property.
        return (Class) walk(obj, path)[1];
    }

    /** Value at path; null when it or an object on the way is null. */
    public static Object get(Object obj, String path) throws IntrospectionException
    {
        return walk(obj, path)[0];
    }

    /**
     * Writes value at path. An element is set in a copy of its array, which is then written back
     * the same way; a property is set through its owner's setter only.
     */
    public static void set(Object obj, String path, Object value) throws IntrospectionException
    {
        String parent = getParentName(path);
        // The owner is read first; a null owner or the empty path cannot take a write.
        Object owner = get(obj, parent);
        if (owner == null || path.equals("")) throw new IntrospectionException("cannot set " + path);
        String seg = path.substring(parent.length());
        // Element write: copy the owner array, change one slot, then write the copy through set on
        // the parent path, so the change travels up to the nearest property setter. For example,
        // set "a[1]" copies a, sets slot 1, calls set "a", and so calls setA(copy).
        if (seg.startsWith("["))
        {
            int len = Array.getLength(owner);
            Object arr = Array.newInstance(owner.getClass().getComponentType(), len);
            System.arraycopy(owner, 0, arr, 0, len);
            try
            {
                // Array.set unwraps wrappers for primitive arrays. A bad index, a null put into a
                // primitive array, or a wrong type throws, and the exception is wrapped with the
                // path.
                Array.set(arr, index(seg), value);
            } catch (RuntimeException e)
            {
                throw wrap(path, e);
            }
            set(obj, parent, arr);
        } else
        {
            // The setter is found on the parent's declared type and called on the parent's current
            // value.
            Method wm = prop(getType(obj, parent), seg.startsWith(".") ? seg.substring(1) : seg).getWriteMethod();
            if (wm == null) throw new IntrospectionException("read-only: " + path);
            invoke(wm, owner, new Object[]{value});
        }
    }

    /** Appends a new element to the array at arrayPath (a null array counts as empty). */
    public static void addItem(Object obj, String arrayPath) throws IntrospectionException
    {
        // The declared type must be an array even when the current value is null.
        Class t = getType(obj, arrayPath);
        if (!t.isArray()) throw new IntrospectionException("not an array: " + arrayPath);
        Class ct = t.getComponentType();
        Object old = get(obj, arrayPath);
        // For example, a two-element array becomes three elements, with slots 0 and 1 copied and
        // slot 2 new.
        int len = old == null ? 0 : Array.getLength(old);
        Object arr = Array.newInstance(ct, len + 1);
        if (old != null) System.arraycopy(old, 0, arr, 0, len);
        // Bean components get a new object from make, preferring a factory on the array's owner;
        // other components keep the default value.
        if (!isPrimitive(ct))
        {
            String parent = getParentName(arrayPath);
            Array.set(arr, len, make(get(obj, parent), getType(obj, parent), ct));
        }
        set(obj, arrayPath, arr);
    }

    /** Removes the element at elementPath ("a[2]") from its array. */
    public static void delItem(Object obj, String elementPath) throws IntrospectionException
    {
        String parent = getParentName(elementPath);
        Object old = get(obj, parent);
        // The index comes from the last segment; a segment that is not "[n]" fails in index before
        // the range check.
        int i = index(elementPath.substring(parent.length()));
        if (old == null || !old.getClass().isArray() || i < 0 || i >= Array.getLength(old))
            throw new IntrospectionException("no element " + elementPath);
        int len = Array.getLength(old);
        Object arr = Array.newInstance(old.getClass().getComponentType(), len - 1);
        // For example, removing index 1 from length 3 copies slot 0, then copies slot 2 into slot
        // 1.
        System.arraycopy(old, 0, arr, 0, i);
        System.arraycopy(old, i + 1, arr, i, len - i - 1);
        set(obj, parent, arr);
    }

    /** Puts a new object into the (null) nested object at path. */
    public static void createInstance(Object obj, String path) throws IntrospectionException
    {
        // make prefers a factory on the parent's value. When that value is null the factory is
        // skipped, and set then refuses the null owner.
        String parent = getParentName(path);
        set(obj, path, make(get(obj, parent), getType(obj, parent), getType(obj, path)));
    }

    /** Sets the nested object at path back to null. */
    public static void removeInstance(Object obj, String path) throws IntrospectionException
    {
        set(obj, path, null);
    }

    // {value, declared type} at path; the value is null past a null object.
    static Object[] walk(Object obj, String path) throws IntrospectionException
    {
        // The root's type is its bean class, so a proxy root resolves properties through its first
        // interface.
        if (path.equals("")) return new Object[]{obj, beanClass(obj)};
        String parent = getParentName(path);
        // Recursion reaches the root first, so each segment is looked up in its parent's declared
        // type.
        Object[] p = walk(obj, parent);
        String seg = path.substring(parent.length());
        if (seg.startsWith("["))
        {
            // Indexing needs the parent's declared type to be an array; the element is read only
            // when the parent value exists.
            Class ct = ((Class) p[1]).getComponentType();
            if (ct == null) throw new IntrospectionException("not an array: " + parent);
            try
            {
                return new Object[]{p[0] == null ? null : Array.get(p[0], index(seg)), ct};
            } catch (RuntimeException e)
            {
                throw wrap(path, e);
            }
        }
        PropertyDescriptor pd = prop((Class) p[1], seg.startsWith(".") ? seg.substring(1) : seg);
        if (pd.getReadMethod() == null) throw new IntrospectionException("not readable: " + path);
        // The type returned is the declared property type, so properties that only a subclass has
        // cannot be reached by path.
        return new Object[]{p[0] == null ? null : invoke(pd.getReadMethod(), p[0], null), pd.getPropertyType()};
    }

    // A new t, by the owner's new<simple name of t>() or else t's public no-argument constructor.
    static Object make(Object owner, Class ownerType, Class t) throws IntrospectionException
    {
        Method m = method(ownerType, "new" + t.getSimpleName());
        // The factory route needs a live owner and is tried before any constructor; for example, a
        // SecurityProvider component looks for newSecurityProvider().
        if (m != null && owner != null) return invoke(m, owner, null);
        java.lang.reflect.Constructor c = ctor(t);
        if (c == null) throw new IntrospectionException("cannot create " + t.getName());
        try
        {
            // Constructor failures, including exceptions thrown inside the constructor, are
            // wrapped with the class name.
            return c.newInstance(new Object[0]);
        } catch (Exception e)
        {
            throw wrap(t.getName(), e);
        }
    }

    static java.lang.reflect.Constructor ctor(Class t)
    {
        // Interfaces and abstract classes give null, as does a class with no public no-argument
        // constructor.
        if (t.isInterface() || java.lang.reflect.Modifier.isAbstract(t.getModifiers())) return null;
        try
        {
            return t.getConstructor(new Class[0]);
        } catch (Exception e)
        {
            return null;
        }
    }

    static Method method(Class c, String name)
    {
        try
        {
            // Only public methods with no parameters, declared or inherited, are found; any lookup
            // failure gives null.
            return c.getMethod(name, new Class[0]);
        } catch (Exception e)
        {
            return null;
        }
    }

    static Object invoke(Method m, Object target, Object[] args) throws IntrospectionException
    {
        try
        {
            // Any reflection failure, including an exception thrown by the getter or setter
            // itself, becomes an IntrospectionException named after the method.
            return m.invoke(target, args);
        } catch (Exception e)
        {
            throw wrap(m.getName(), e);
        }
    }

    static int index(String seg) throws IntrospectionException
    {
        try
        {
            // Takes the text between the brackets, so "[12]" gives 12; non-numeric text throws,
            // wrapped with the segment.
            return Integer.parseInt(seg.substring(1, seg.length() - 1));
        } catch (RuntimeException e)
        {
            throw wrap(seg, e);
        }
    }

    static IntrospectionException wrap(String what, Exception e)
    {
        // An InvocationTargetException is unwrapped, so the message and cause are the called
        // method's own exception, e.g. a setter's NumberFormatException.
        Throwable t = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
        IntrospectionException ie = new IntrospectionException(what + ": " + t);
        ie.initCause(t);
        return ie;
    }

    static boolean isNested(Class t)
    {
        // Anything outside java.lang that is neither primitive nor an array counts as a nested
        // bean, so String, the wrappers and Object are leaves.
        return !t.isPrimitive() && !t.isArray() && !t.getName().startsWith("java.lang.");
    }

    // A proxy is introspected through its interface.
    static Class beanClass(Object obj)
    {
        Class c = obj.getClass();
        // When a proxy implements several interfaces, only the first is used.
        return Proxy.isProxyClass(c) ? c.getInterfaces()[0] : c;
    }

    static PropertyDescriptor[] props(Class c) throws IntrospectionException
    {
        return Introspector.getBeanInfo(c).getPropertyDescriptors();
    }

    static PropertyDescriptor prop(Class c, String name) throws IntrospectionException
    {
        // The search is linear by name. An unknown name throws rather than returning null, so
        // callers need no null check.
        PropertyDescriptor[] pds = props(c);
        for (int i = 0; i < pds.length; i++)
            if (pds[i].getName().equals(name)) return pds[i];
        throw new IntrospectionException("no property " + name + " in " + c.getName());
    }
}
