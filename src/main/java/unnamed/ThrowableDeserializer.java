/*
 * fastjson deserializer that rebuilds a Throwable from a JSON object. deserialze reads keys in
 * order: @type picks the class through checkAutoType limited to Throwable, message and stackTrace
 * are kept, and cause is read by a recursive call. Other values are parsed and set aside. The
 * exception is then built by createThrowable, which chooses a public constructor by its
 * parameters, with a plain Exception carrying the same message and cause as fallback.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer;
import com.alibaba.fastjson.util.TypeUtils;

public class ThrowableDeserializer extends JavaBeanDeserializer {
    public ThrowableDeserializer(ParserConfig config, Class clazz) {
        super(config, clazz, clazz);
    }

    @Override
    public int getFastMatchToken() {
        // Returns the same token that deserialze expects at the start of an object.
        return 12;
    }

    @Override
    public Object deserialze(DefaultJSONParser parser, Type type, Object obj) {
        JSONLexer lexer = parser.lexer;
        // Token 8 is consumed and the result is null.
        if (lexer.token() == 8) {
            lexer.nextToken();
            return null;
        }
        // Resolve status 2 is reset, and the opening-token check is skipped, so parsing continues
        // straight to the keys.
        if (parser.getResolveStatus() == 2) {
            parser.setResolveStatus(0);
        } else if (lexer.token() != 12) {
            throw new JSONException("syntax error");
        }
        // The requested type is used only when it is a Throwable class; otherwise cls stays null,
        // and a plain Exception results unless @type names a class.
        Class cls = (type == null || !(type instanceof Class) || !Throwable.class.isAssignableFrom((Class) type)) ? null : (Class) type;
        Map hashMap = new HashMap();
        Throwable th = null;
        String str = null;
        StackTraceElement[] stackTraceElementArr = null;
        while (true) {
            String key = lexer.scanSymbol(parser.getSymbolTable());
            // A null key is handled for token 13, which ends the object, so {} gives an Exception
            // with null message and cause. It is also handled for token 16 when
            // AllowArbitraryCommas is on, which skips the stray comma.
            if (key == null) {
                if (lexer.token() == 13) {
                    lexer.nextToken(16);
                    break;
                } else if (lexer.token() == 16 && lexer.isEnabled(Feature.AllowArbitraryCommas)) {
                    continue;
                }
            }
            lexer.nextTokenWithColon(4);
            if (JSON.DEFAULT_TYPE_KEY.equals(key)) {
                if (lexer.token() != 4) {
                    throw new JSONException("syntax error");
                }
                String typeName = lexer.stringVal();
                // The named class replaces the requested type. checkAutoType is asked for a
                // Throwable, and a resolved class that is not one is rejected; a null result
                // leaves the plain Exception fallback.
                cls = parser.getConfig().checkAutoType(typeName, Throwable.class);
                if (cls != null && !Throwable.class.isAssignableFrom(cls)) {
                    throw new JSONException("type not match, not Throwable. " + typeName);
                }
                lexer.nextToken(16);
            } else if ("message".equals(key)) {
                if (lexer.token() == 8) {
                    str = null;
                } else if (lexer.token() == 4) {
                    str = lexer.stringVal();
                } else {
                    throw new JSONException("syntax error");
                }
                lexer.nextToken();
            } else if ("cause".equals(key)) {
                // The cause is read with no type, so it becomes a plain Exception unless its own
                // @type names a class.
                th = (Throwable) deserialze(parser, null, "cause");
            } else if ("stackTrace".equals(key)) {
                stackTraceElementArr = (StackTraceElement[]) parser.parseObject(StackTraceElement[].class);
            } else {
                // Other values are still parsed so that the lexer moves past them.
                hashMap.put(key, parser.parse());
            }
            // After each value, token 13 closes the object; otherwise the loop reads the next key.
            if (lexer.token() == 13) {
                lexer.nextToken(16);
                break;
            }
        }
        Throwable ex;
        if (cls == null) {
            ex = new Exception(str, th);
        } else {
            try {
                ex = createThrowable(str, th, cls);
                // createThrowable returns null when the class has none of the three constructor
                // shapes.
                if (ex == null) {
                    ex = new Exception(str, th);
                }
            } catch (Exception e) {
                // Reflection failures, including an exception thrown by the constructor, become a
                // JSONException.
                throw new JSONException("create instance error", e);
            }
        }
        if (stackTraceElementArr != null) {
            // Applied after construction, replacing the trace captured when the object was
            // created.
            ex.setStackTrace(stackTraceElementArr);
        }
        return ex;
    }

    /**
     * Builds cls from its public constructors, preferring (String, Throwable), then (String),
     * which drops the cause, then no arguments, which drops both; returns null if none exist.
     * Parameter types are compared with ==, so a (String, Exception) constructor does not match,
     * and when several constructors fit a shape the last one listed wins.
     */
    public final Throwable createThrowable(String str, Throwable th, Class cls) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Constructor[] constructors = cls.getConstructors();
        Constructor causeConstructor = null;
        Constructor messageConstructor = null;
        Constructor defaultConstructor = null;
        for (Constructor constructor : constructors) {
            Class[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length == 0) {
                defaultConstructor = constructor;
            } else if (parameterTypes.length == 1 && parameterTypes[0] == String.class) {
                messageConstructor = constructor;
            } else if (parameterTypes.length == 2 && parameterTypes[0] == String.class && parameterTypes[1] == Throwable.class) {
                causeConstructor = constructor;
            }
        }
        if (causeConstructor != null) {
            return (Throwable) causeConstructor.newInstance(new Object[]{str, th});
        }
        if (messageConstructor != null) {
            return (Throwable) messageConstructor.newInstance(new Object[]{str});
        }
        return defaultConstructor != null ? (Throwable) defaultConstructor.newInstance(new Object[0]) : null;
    }
}
