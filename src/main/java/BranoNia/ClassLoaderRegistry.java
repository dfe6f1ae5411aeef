package BranoNia;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A singleton registry of class loaders keyed by id.
 */
class ClassLoaderRegistry
{
	/** Singleton instance. */
	private static final ClassLoaderRegistry INSTANCE =
		new ClassLoaderRegistry();

	/** Get the singleton instance of this class. */
	public static ClassLoaderRegistry getInstance()
	{
		// Created eagerly when the class loads, so every caller shares this one instance.
		return INSTANCE;
	}

	/** A convenience method for users of this registry. */
	public static void register(String id, ClassLoader loader)
	{
		getInstance().putLoader(id, loader);
	}

	/** A convenience method for users of this registry. */
	public static ClassLoader getLoader(String id) throws IOException
	{
		return getInstance().findOrCreateLoader(id);
	}

	/** Map of loaders. */
	private Hashtable loaders = new Hashtable();

	/**
	 * The lock must be acquired before locating or modifying anything
	 * referenced by this object.
	 */
	private Object lock = new Object();

	/** Use getInstance() to obtain the registry. */
	private ClassLoaderRegistry()
	{
	}

	/**
	 * Puts the specified loader into this registry.
	 * 
	 */
	public void putLoader(String id, ClassLoader loader)
	{
		synchronized (lock) {
			// Hashtable rejects null keys and values, so a null id or loader throws.
			loaders.put(id, loader);
		}
	}

	/**
	 * Finds the loader with the specified id and returns it.
	 * If no loader already exists in this registry under the specified id,
	 * then create and return a new loader with the specified id.
	 *
	 */
	public ClassLoader findOrCreateLoader(String id)
		throws IOException
	{
		// Lookup and creation happen under one lock, so concurrent callers for one id get the same
		// loader.
		synchronized (lock) {
			ClassLoader loader = (ClassLoader) loaders.get(id);
			if (loader == null) {
				// The new loader's parent is the loader that loaded this registry.
				loader = new DelegatingClassLoader(
						id, getClass().getClassLoader());
				// Re-entering the held lock is allowed in Java, so this call does not block.
				putLoader(id, loader);
			}
			return loader;
		}
	}
}
