/*
 * Turns a list of class names into ReactPackage instances by reflection, trimming and
 * de-duplicating the names and skipping any class that fails to load.
 */
package com.calletro.reactnative.utils;

import android.util.Log;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackagesExtractor {

    protected final String TAG = this.getClass().getSimpleName();

    private Set<String> toTrimmedSet(List<String> stringList) {
        // The HashSet drops duplicates after trimming, so " A" and "A" give one package; result
        // order need not follow the input list.
        Set<String> trimmedSet = new HashSet<>();
        for (String s : stringList) {
            trimmedSet.add(s.trim());
        }
        return trimmedSet;
    }

    @SuppressWarnings("unchecked")
    public ReactPackage getReactPackageForName(String name) {
        ReactPackage reactPackage = null;
        Class reactPackageClass;
        try {
            reactPackageClass = Class.forName(name);
            // Needs an accessible no-argument constructor; any failure is logged and returns null.
            reactPackage = (ReactPackage) reactPackageClass.newInstance();
        } catch (Exception e) {
            //OK. Non critical.
            Log.e(TAG, "Could not instantiate ReactPackage for class name");
        }
        return reactPackage;
    }

    public List<ReactPackage> getReactPackagesForNames(List<String> classNames) {
        List<ReactPackage> reactPackages = new ArrayList<>();
        Set<String> trimmedSet = toTrimmedSet(classNames);
        for (String s : trimmedSet) {
            ReactPackage reactPackage = getReactPackageForName(s);
            if (reactPackage != null) {
                reactPackages.add(reactPackage);
            }
        }
        return reactPackages;
    }
}
