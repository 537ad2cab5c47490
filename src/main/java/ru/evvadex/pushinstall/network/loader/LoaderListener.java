/*
 * Main-thread callbacks from Loader. Only onLoaded must be implemented.
 */
package ru.evvadex.pushinstall.network.loader;

public abstract class LoaderListener {
	public abstract void onLoaded(Object object);

	public void onError(String error) {
	}

	public void onProgress(int percents) {
	}
}
