package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhh extends zzhi {
    zzhh(Unsafe unsafe) {
        super(unsafe);
    }

    /**
     * Reads the 64 bits at offset and reinterprets them as a double, without rounding.
     */
    @Override
    public final double zza(Object object, long offset) {
        return Double.longBitsToDouble(this.zza.getLong(object, offset));
    }

    /**
     * Reinterprets the 32 bits at offset as a float.
     */
    @Override
    public final float zzb(Object object, long offset) {
        return Float.intBitsToFloat(this.zza.getInt(object, offset));
    }

    @Override
    public final void zzc(Object object, long offset, boolean z) {
        // The branch on zzhj.zza selects which zzhj helper stores the boolean.
        if(zzhj.zza) {
            zzhj.access$6400(object, offset, z);
            return;
        }
        zzhj.access$7400(object, offset, z);
    }

    @Override
    public final void zzd(Object object, long offset, double f) {
        this.zza.putLong(object, offset, Double.doubleToLongBits(f));
    }

    @Override
    public final void zze(Object object, long offset, float f) {
        this.zza.putInt(object, offset, Float.floatToIntBits(f));
    }

    /**
     * Uses the same flag as zzc so a value written one way is read the same way.
     */
    @Override
    public final boolean zzf(Object object, long offset) {
        return zzhj.zza ? zzhj.zzq(object, offset) : zzhj.zzr(object, offset);
    }
}
