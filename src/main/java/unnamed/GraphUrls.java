/*
 * Builds Graph API base addresses from the domain that SdkConfig.getGraphDomain() returns at each
 * call. It also holds two fixed sets of server error names, one for a disabled service and one for
 * denied access.
 */
package unnamed;

import java.util.Collection;

public abstract class GraphUrls
{
    public static final Collection serviceDisabledErrors;
    public static final Collection accessDeniedErrors;

    static
    {
        serviceDisabledErrors = CollectionUtils.toCollection(new String[] { "service_disabled", "AndroidAuthKillSwitchException"});
        accessDeniedErrors = CollectionUtils.toCollection(new String[] { "access_denied", "OAuthAccessDeniedException"});
    }

    public static final String getApiVersion()
    {
        return "v5.0";
    }

    public static final String getMobileUrl()
    {
        // Unlike the graph and graph-video addresses, this host carries no scheme prefix.
        return String.format("m.%s", SdkConfig.getGraphDomain());
    }

    public static final String getGraphUrl()
    {
        return String.format("https://graph.%s", SdkConfig.getGraphDomain());
    }

    public static final String getGraphVideoUrl()
    {
        return String.format("https://graph-video.%s", SdkConfig.getGraphDomain());
    }
}
