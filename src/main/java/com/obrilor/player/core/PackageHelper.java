/*
 * Extracts the native libraries packed in the app's own APK into a directory. unpackNativeLibs
 * reads the APK twice: the first pass picks an ABI folder under lib/, preferring the device's
 * primary ABI and otherwise the one returned by getSystemProperty. The second pass copies each .so
 * entry of that folder through copyToFile and marks it executable with setExecutable. Both helpers
 * report failure by return value, which unpackNativeLibs turns into an IOException after deleting
 * the failed file.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageHelper{
	
	private static final int S_IRWXU = 448;
	private static final String TAG = "PackageHelper";

    /**
     * Files already in destPath with the same name are replaced; if a later library fails, those
     * extracted before it stay in place.
     */
    public static void unpackNativeLibs(Context context, String destPath) throws IOException {
        String apkPath = context.getPackageResourcePath();   
     
        boolean foundArchEntry = false;
        boolean foundArch2Entry = false;
        String arch = Build.CPU_ABI;
        String arch2 = getSystemProperty (context, "ro.product.cpu.abi2", null);
        
        ZipFile zipFile = new ZipFile(apkPath);
        try {
            for (Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                    zipEntries.hasMoreElements();) {
                ZipEntry zipEntry = zipEntries.nextElement();
                String name = zipEntry.getName();
                String[] segs = name.split("/");
                // Only entries exactly three segments deep count: lib/armeabi-v7a/libfoo.so splits
                // into lib, armeabi-v7a and libfoo.so and matches, while
                // lib/armeabi-v7a/sub/libfoo.so splits into four and is skipped.
                if (segs.length == 3 && segs[0].equals("lib") && segs[2].endsWith(".so")) {
                    if (segs[1].equals(arch)) {
                        foundArchEntry = true;
                        // A primary-ABI match settles the choice, so the scan stops; a secondary
                        // match only sets a flag and scanning goes on in case a primary entry
                        // follows.
                        break;
                    } else if (arch2 != null && segs[1].equals(arch2)) {
                        foundArch2Entry = true;
                    }
                }
            }
            // The secondary ABI is used only when no primary entry exists; with neither present
            // the method fails before destPath is created.
            if (!foundArchEntry && foundArch2Entry) {
            	arch = arch2;
            } else if (!foundArchEntry && !foundArch2Entry) {
                throw new IOException("APK contains no native libs for " + arch + " or " + arch2);
            }

            (new File (destPath)).mkdir();
            for (Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                    zipEntries.hasMoreElements();) {
                ZipEntry zipEntry = zipEntries.nextElement();
                String name = zipEntry.getName();
                String[] segs = name.split("/");
                if (segs.length == 3 && segs[0].equals("lib") &&
                        segs[1].equals(arch) && segs[2].endsWith(".so")) {
                    InputStream in = zipFile.getInputStream(zipEntry);
                    File outFile = new File(destPath, segs[2]);
                    try {
                        if (!PackageHelper.copyToFile(in, outFile)) {
                            outFile.delete();
                            throw new IOException("Cannot extract from " + name +" to " + outFile.getAbsolutePath());
                        }
                        
                        // The extracted file takes the entry's timestamp and must become
                        // executable; if either step fails the file is removed before the
                        // exception is thrown.
                        if (!outFile.setLastModified(zipEntry.getTime()) ||
                                !PackageHelper.setExecutable(context, outFile)) {
                            outFile.delete();
                        	throw new IOException("Cannot extract from " + name +" to " + outFile.getAbsolutePath());
                        }       
                    } finally {
                        in.close();
                    }
                }
            }
            
        } finally {
            zipFile.close();
        }
    }
    
    /**
     * Returns false on any IOException instead of throwing; the caller owns and closes source, and
     * destFile may be left partly written on failure.
     */
    public static boolean copyToFile(InputStream source, File destFile) {
            boolean result = false;
			try {
				result = true;
            if (destFile.exists()) {
                destFile.delete();
            }
				OutputStream out = new FileOutputStream(destFile);
				try {
			        byte[] buffer = new byte[4096];
			        int bytesRead;
			        while ((bytesRead = source.read(buffer)) >= 0) {
			            out.write(buffer, 0, bytesRead);
			        }
				} finally {
					out.close();
				}
                 
			} catch (IOException e) {
				result = false;
			}
            return result;
    }
    
	/**
	 * Loads android.os.SystemProperties through the context's class loader and calls its static
	 * get(key, def); any failure, such as a missing class or method, yields def.
	 */
	public static String getSystemProperty(Context context, String key, String def) {
		String out = def;

		ClassLoader mainAppClassLoader = context.getClassLoader();   

		try {
			Class sysProp = mainAppClassLoader.loadClass("android.os.SystemProperties");
			Method get = sysProp.getMethod("get", String.class, String.class);
			out = (String) get.invoke(sysProp, new String(key), (def == null) ? (String) null : new String(def));
		} catch (Exception e) {
			out = def;
		}

		return out;
	}
	
	/**
	 * File.setExecutable(true) is tried first and changes the owner's execute bit; only if that
	 * method is missing does it fall back to FileUtils.setPermissions.
	 */
	public static boolean setExecutable(Context context, File path) {
		try {
			Method setExecutable = File.class.getMethod("setExecutable", new Class[] { Boolean.TYPE, });
			
			Boolean theTrue = new Boolean(true);
			Object result = setExecutable.invoke(path, theTrue);
			return ((Boolean) result).booleanValue();
		} catch (NoSuchMethodException e) {
			// Try FileUtils.setPermissions.
			try {
				ClassLoader mainAppClassLoader = context.getClassLoader();   
				Class fileUtils = mainAppClassLoader.loadClass("android.os.FileUtils");
				Method setPermissions = fileUtils.getMethod("setPermissions", String.class, Integer.TYPE, Integer.TYPE,
						Integer.TYPE);

				final String filepath = path.getAbsolutePath();
				// Octal 0700 gives the owner read, write and execute and nothing to group or
				// others.
				final int mode = 0700;
				final int uid = -1;
				final int gid = -1;

				Object result = setPermissions.invoke(fileUtils, new Object[] { new String(filepath), new Integer(mode),
						new Integer(uid), new Integer(gid) });
				return (((Integer) result).intValue() == 0);
			} catch (Exception e1) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
