package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhg extends zzhi {
    zzhg(Unsafe unsafe) {
        super(unsafe);
    }

    /**
     * A double is stored in the raw 64 bits of a long field slot, with no conversion of the value.
     */
    @Override
    public final double zza(Object object, long offset) {
        return Double.longBitsToDouble(this.zza.getLong(object, offset));
    }

    /**
     * A float is stored in the raw 32 bits of an int slot.
     */
    @Override
    public final float zzb(Object object, long offset) {
        return Float.intBitsToFloat(this.zza.getInt(object, offset));
    }

    @Override
    public final void zzc(Object object, long offset, boolean z) {
        // The boolean write is routed through zzhj by zzhj.zza; the offset is the caller's.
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
     * The read follows the same zzhj.zza choice as zzc, so reads and writes stay paired.
     */
    @Override
    public final boolean zzf(Object object, long offset) {
        return zzhj.zza ? zzhj.zzq(object, offset) : zzhj.zzr(object, offset);
    }
}
