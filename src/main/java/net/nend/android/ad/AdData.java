package net.nend.android.ad;

/** The base type of a loaded ad; each ad format subclasses it with its own fields. */
public abstract class AdData {
}
