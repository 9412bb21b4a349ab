/*
 * Stand-in for the device: Robolectric's package manager answers queryContentProviders with null,
 * where a device lists the content providers its packages declare. This shadow gives that list,
 * so that DataSharing.init finds the providers as it does on a device.
 */
package engine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowProviderListing extends ShadowApplicationPackageManager
{
    @Implementation
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags)
    {
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
        for (PackageInfo info : getInstalledPackages(PackageManager.GET_PROVIDERS))
        {
            if (info.providers == null)
                continue;
            // uid and flags are ignored here, whereas Android, given a process name, also keeps
            // only the providers owned by that uid.
            for (ProviderInfo provider : info.providers)
                if (processName == null || processName.equals(provider.processName))
                    providers.add(provider);
        }
        return providers;
    }
}
