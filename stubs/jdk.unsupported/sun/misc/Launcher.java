/*
 * Stand-in for the JDK 8 class sun.misc.Launcher, which Java 17 no longer has. It holds only what
 * BootstrapClassPath calls: the bootstrap class path, here the URLs of the running JDK's boot modules.
 */
package sun.misc;

import java.lang.module.ModuleReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class Launcher {

    public static URLClassLoader getBootstrapClassPath() {
        List<URL> urls = new ArrayList<URL>();
        for (Module module : ModuleLayer.boot().modules()) {
            if (module.getClassLoader() != null)
                continue;
            ModuleReference ref = ModuleLayer.boot().configuration().findModule(module.getName()).get().reference();
            ref.location().ifPresent(uri -> {
                try {
                    urls.add(uri.toURL());
                } catch (Exception e) {
                }
            });
        }
        return new URLClassLoader(urls.toArray(new URL[0]), null);
    }
}
