/*
 * Converts coordinates between WGS-84 (GPS), GCJ-02 and BD-09, returning each result as a Gps.
 * WGS-84 to GCJ-02 computes offsets from two polynomial-plus-sine series centred on 105E, 35N. It
 * turns them into degrees using the radii of the ellipsoid given by a and ee, and adds them to the
 * input. Points outside a China bounding box get no offset. GCJ-02 to WGS-84 reverses this
 * approximately by subtracting the offset computed at the GCJ point. BD-09 conversions apply a
 * small polar perturbation and shift, and BD-09 to WGS-84 chains through GCJ-02.
 */
package com.quavolio.evsato.util;

public class PositionUtil {
    // 百度地图使用经纬度类型，仅当国内地图时才能正常使用偏移
    public static final String BAIDU_LBS_TYPE = "bd09ll";

    /**
     * Written out, but it rounds to the same double as Math.PI.
     */
    public static double pi = 3.1415926535897932384626;
    /**
     * Semi-major axis, in metres, of the ellipsoid used to scale the offsets.
     */
    public static double a = 6378245.0;
    /**
     * Squared eccentricity of that ellipsoid.
     */
    public static double ee = 0.00669342162296594323;

    /**
     * GPS84 转 火星坐标系统
     *
     * @param wgsLat
     * @param wgsLon
     * @return 火星坐标系统
     */
    public static Gps gps84_To_Gcj02(double wgsLat, double wgsLon) {
        // Unlike transform, this returns null outside the bounding box, so callers must check the
        // result before use.
        if (outOfChina(wgsLat, wgsLon)) {
            return null;
        }
        // Both series take the longitude offset from 105 first and the latitude offset from 35
        // second.
        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
        double radLat = wgsLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic = 1 - ee*sin²(lat). The next lines divide by the meridian radius a(1-ee)/magic^1.5
        // and the parallel radius a/sqrt(magic)*cos(lat) to turn the offsets into degrees.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double gcjLat = wgsLat + dLat;
        double gcjLng = wgsLon + dLon;

        return new Gps(gcjLat,gcjLng);
    }
    /**
     * GOOGLE 地图 转 GPS84
     *
     * @param wgsLat
     * @param wgsLon
     * @return GPS84坐标系统
     */
    public static Gps gcj_To_Gps84(double wgsLat, double wgsLon) {
        // transform returns p + d(p), so 2p minus that is p - d(p). This uses the offset at the
        // GCJ point in place of the one at the unknown WGS point, so the result is close but not
        // exact. Outside the box, transform returns p, and the input comes back unchanged.
        Gps gps = transform(wgsLat, wgsLon);
        double lontitude = wgsLon * 2 - gps.getWgLon();
        double latitude = wgsLat * 2 - gps.getWgLat();
        return new Gps(latitude, lontitude);
    }

    /**
     * 火星坐标系统 转 百度坐标系统
     *
     * @param wgsLat
     * @param wgsLon
     * @return 百度坐标系统
     */
    public static Gps gcj02_To_Bd09(double wgsLat, double wgsLon) {
        // Works in polar form about the origin: the radius z and angle theta get tiny sine/cosine
        // perturbations, then the point shifts 0.0065 east and 0.006 north.
        double z = Math.sqrt(wgsLon * wgsLon + wgsLat * wgsLat) + 0.00002
                * Math.sin(wgsLat * pi * 3000.0 / 180.0);
        double theta = Math.atan2(wgsLat, wgsLon) + 0.000003
                * Math.cos(wgsLon * pi * 3000.0 / 180.0);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new Gps(bdLat,bdLon);
    }

    /**
     * 百度坐标系统 转 火星坐标系统
     *
     * @param wgsLat
     * @param wgsLon
     * @return 火星坐标系统
     */
    public static Gps bd09_To_Gcj02(double wgsLat, double wgsLon) {
        // Undoes gcj02_To_Bd09 by removing the shift first, then the perturbations. Those are
        // evaluated at the shifted BD point rather than the GCJ point, so a round trip is
        // approximate.
        double x = wgsLon - 0.0065;
        double y = wgsLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
        double ggLon = z * Math.cos(theta);
        double ggLat = z * Math.sin(theta);
        return new Gps(ggLat,ggLon);
    }

    /**
     * 百度坐标系统-->GPS84
     *
     * @param wgsLat
     * @param wgsLon
     */
    public static Gps bd09_To_Gps84(double wgsLat, double wgsLon) {
        // The BD step has no bounding-box check, and a point outside the box passes through
        // gcj_To_Gps84 unchanged.
        Gps gcj02 = bd09_To_Gcj02(wgsLat, wgsLon);
        Gps map84 = gcj_To_Gps84(gcj02.getWgLat(), gcj02.getWgLon());
        return map84;
    }

    /**
     *
     * @param wgsLat
     * @param wgsLon
     */
    public static boolean outOfChina(double wgsLat, double wgsLon) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return (wgsLon < 72.004 || wgsLon > 137.8347) ? true : (wgsLat < 0.8293 || wgsLat > 55.8271) ? true : false;
    }

    /**
     * 转换GOOGLE经纬度
     * @param wgsLat
     * @param wgsLon
     */
    public static Gps transform(double wgsLat, double wgsLon) {
        // Outside the box the input is returned as is, so this method never returns null.
        if (outOfChina(wgsLat, wgsLon)) {
            return new Gps(wgsLat,wgsLon);
        }
        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
        double radLat = wgsLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);

        double gcjLat = wgsLat + dLat;
        double gcjLng = wgsLon + dLon;
        return new Gps(gcjLat, gcjLng);
    }

    /**
     * 转换纬度
     * @param ggLat
     * @param ggLon
     */
    public static double transformLat(double ggLat, double ggLon) {
        // A polynomial in the two offsets plus three pairs of sine terms, each pair scaled by 2/3.
        double ret = -100.0 + 2.0 * ggLat + 3.0 * ggLon + 0.2 * ggLon * ggLon + 0.1 * ggLat * ggLon + 0.2 * Math.sqrt(Math.abs(ggLat));
        ret += (20.0 * Math.sin(6.0 * ggLat * pi) + 20.0 * Math.sin(2.0 * ggLat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(ggLon * pi) + 40.0 * Math.sin(ggLon / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(ggLon / 12.0 * pi) + 320 * Math.sin(ggLon * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 转换经度
     * @param ggLat
     * @param ggLon
     */
    public static double transformLon(double ggLat, double ggLon) {
        // Same structure as transformLat with different coefficients, and every sine term depends
        // only on the first argument.
        double ret = 300.0 + ggLat + 2.0 * ggLon + 0.1 * ggLat * ggLat + 0.1 * ggLat * ggLon + 0.1 * Math.sqrt(Math.abs(ggLat));
        ret += (20.0 * Math.sin(6.0 * ggLat * pi) + 20.0 * Math.sin(2.0 * ggLat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(ggLat * pi) + 40.0 * Math.sin(ggLat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(ggLat / 12.0 * pi) + 300.0 * Math.sin(ggLat / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 测试验证
     *
     * @param args
     */
    public static void main(String[] args) {
        // A manual check that prints a WGS-84 point, its GCJ-02 form, the round trip back to
        // WGS-84, and a GCJ-02 to BD-09 round trip.
        Gps wgs = new Gps(31.426896,119.496145);//84
        System.out.println("gps :" + wgs);
        Gps gcj = gps84_To_Gcj02(wgs.getWgLat(), wgs.getWgLon());//gcj
        System.out.println("gcj :" + gcj);
        Gps wsg1=gcj_To_Gps84(gcj.getWgLat(),gcj.getWgLon());//84
        System.out.println("star:" + wsg1);

        Gps bd = gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
        System.out.println("bd  :" + bd);
        Gps gcj2 = bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon());
        System.out.println("gcj :" + gcj2);
    }
}
