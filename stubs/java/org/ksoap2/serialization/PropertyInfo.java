// Stand-in for ksoap2's PropertyInfo: only a parameter type of Marshal.readInstance.
package org.ksoap2.serialization;

public class PropertyInfo {
}
