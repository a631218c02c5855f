// Stand-in for the Play services CameraUpdate: the map stand-in draws no map, so it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
