// Stand-in for the CH34x USB-serial driver library: Print only declares a field of this type.
package com.wch.wchusbdriver;

public class CH34xAndroidDriver {
}
