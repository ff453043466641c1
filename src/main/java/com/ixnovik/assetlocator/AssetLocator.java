/*
 * Reads assets shipped in another installed package: the constructor resolves that package's
 * AssetManager once, then callers list folders or open seekable stream wrappers.
 */
package com.ixnovik.assetlocator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetLocator {

    private final AssetManager _assetManager;

    /**
     * Throws NameNotFoundException when assetPackage is not installed; flag 0 requests no extra
     * context options.
     */
    public AssetLocator(Context context, String assetPackage) throws PackageManager.NameNotFoundException {
        _assetManager = context.createPackageContext(assetPackage, 0).getAssets();
    }

    public InputStreamWrapper GetReaderWrapper(String assetFile) throws IOException {
        return new InputStreamWrapper(_assetManager, assetFile);
    }

    public String[] ListAssets(String assetFolder) throws IOException {
        return _assetManager.list(assetFolder);
    }
}
