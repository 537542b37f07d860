/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: an installed bundle,
 * named by its package and backed by its archive revision and class loader.
 */
package org.acdd.framework;

import org.acdd.framework.bundlestorage.BundleArchiveRevision;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

class BundleImpl implements Bundle {

    private final String mLocation;
    private final BundleArchiveRevision mRevision;

    BundleImpl(String location, BundleArchiveRevision revision) {
        mLocation = location;
        mRevision = revision;
    }

    private ClassLoader loader() throws ClassNotFoundException {
        ClassLoader loader = ACDD.getInstance().getBundleClassLoader(mLocation);
        if (loader == null) {
            throw new ClassNotFoundException("bundle " + mLocation + " is not installed");
        }
        return loader;
    }

    public int getState() {
        return Framework.getLoader(mLocation) != null ? ACTIVE : INSTALLED;
    }

    public void start() {
        Framework.tryLoadBundleInstance(mLocation);
    }

    /**
     * Does nothing in this stub, unlike OSGi, where stop takes the bundle out of ACTIVE; here
     * getState stays ACTIVE while a loader is cached.
     */
    public void stop() {
    }

    /**
     * Always throws here, whereas OSGi's update() fetches the new content from the bundle's
     * location.
     */
    public void update() throws BundleException {
        throw new BundleException("update needs an input stream");
    }

    public void update(InputStream in) throws BundleException {
        ACDD.getInstance().updateBundle(mLocation, in);
    }

    public void uninstall() {
        Framework.truncatePluginDirectory(mLocation);
    }

    public Dictionary getHeaders() {
        return getHeaders(null);
    }

    /**
     * Holds only Bundle-SymbolicName here, whereas OSGi answers every manifest header.
     */
    public Dictionary getHeaders(String locale) {
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("Bundle-SymbolicName", mLocation);
        return headers;
    }

    public long getBundleId() {
        return mRevision == null ? 0 : mRevision.getRevisionNum();
    }

    public String getLocation() {
        return mLocation;
    }

    public String getSymbolicName() {
        return mLocation;
    }

    public ServiceReference[] getRegisteredServices() {
        return null;
    }

    public ServiceReference[] getServicesInUse() {
        return null;
    }

    public boolean hasPermission(Object permission) {
        return true;
    }

    public URL getResource(String name) {
        try {
            return loader().getResource(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        return loader().loadClass(name);
    }

    public Enumeration getResources(String name) throws IOException {
        try {
            return loader().getResources(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Enumeration getEntryPaths(String path) {
        return null;
    }

    public URL getEntry(String path) {
        return getResource(path);
    }

    public long getLastModified() {
        return mRevision == null ? 0 : mRevision.getRevisionFile().lastModified();
    }

    public Enumeration findEntries(String path, String filePattern, boolean recurse) {
        return null;
    }
}
