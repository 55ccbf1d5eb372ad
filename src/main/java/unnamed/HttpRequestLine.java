/*
 * Builds an HTTP/1.1 request line of method, space, target and version; the target is the full URL
 * only for a non-HTTPS request through an HTTP proxy, and otherwise it is the path plus any query.
 */
package unnamed;

import java.net.Proxy;

public abstract class HttpRequestLine
{

  public static String build(HttpRequest2 httpRequest2, Proxy.Type type)
  {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(httpRequest2.method());
    stringBuilder.append(' ');
    if(includeAuthority(httpRequest2, type))
    {
      stringBuilder.append(httpRequest2.url());
    } else
    {
      stringBuilder.append(requestPath(httpRequest2.url()));
    }
    stringBuilder.append(" HTTP/1.1");
    return stringBuilder.toString();
  }

  // Only plain HTTP proxies get the full URL in the request line
  public static boolean includeAuthority(HttpRequest2 httpRequest2, Proxy.Type type)
  {
    return !httpRequest2.isHttps() && type == Proxy.Type.HTTP;
  }

  /**
   * For example, path "/search" with query "q=1" gives "/search?q=1", and a null query leaves
   * "/search".
   */
  public static String requestPath(RequestUrl requestUrl)
  {
    String s = requestUrl.path();
    String query = requestUrl.query();
    if(query != null)
    {
      s = (new StringBuilder()).append(s).append("?").append(query).toString();
    }
    return s;
  }
}
