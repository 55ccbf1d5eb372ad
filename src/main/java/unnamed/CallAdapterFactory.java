/*
 * Retrofit call-adapter factory that handles only methods returning Call. It gives back the same
 * Call unchanged and reports the upper bound of its type argument as the response type.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class CallAdapterFactory extends CallAdapter.Factory {

    public static final CallAdapter.Factory INSTANCE = new CallAdapterFactory();

    @Override
    public CallAdapter get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit move on to the next registered factory for any other
        // return type.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        final Type responseType = TypeUtils.getParameterUpperBound(returnType);
        return new CallAdapter() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call adapt(Call call) {
                return call;
            }
        };
    }
}
