/*
 * Lists the language versions in ascending order, each pairing an internal release number with an
 * external number. Every comparison method goes through the enum's compareTo, which uses
 * declaration order and not the doubles, so new constants must be added in order. fromInternal
 * maps an internal number back to its constant through an index built once when the class
 * initializes.
 */
package apex.jorje.services;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public enum Version {
    V140(140, 6),
    V142(142, 7),
    V144(144, 8),
    V146(146, 9),
    V148(148, 10),
    V150(150, 11),
    /**
     * The only fractional entry. fromInternal needs an exact double match, so 150.1 finds it but
     * 150.0 finds V150.
     */
    V150_1(150.1, 11.1),
    V152(152, 12),
    V154(154, 13),
    V156(156, 14),
    V158(158, 15),
    V160(160, 16),
    V162(162, 17),
    V164(164, 18),
    V166(166, 19),
    V168(168, 20),
    V170(170, 21),
    V172(172, 22),
    V174(174, 23),
    V176(176, 24),
    V178(178, 25),
    V180(180, 26),
    V182(182, 27),
    V184(184, 28),
    V186(186, 29),
    V188(188, 30),
    V190(190, 31),
    V192(192, 32),
    V194(194, 33),
    V196(196, 34),
    V198(198, 35),
    V200(200, 36),
    V202(202, 37),
    V204(204, 38),
    V206(206, 39),
    V208(208, 40),
    V210(210, 41),
    V212(212, 42),
    V214(214, 43),
    V216(216, 44),
    V218(218, 45),
    V220(220, 46),
    V222(222, 47),
    V224(224, 48),
    V226(226, 49),
    V228(228, 50),
    V230(230, 51),
    V232(232, 52),
    V234(234, 53),
    V236(236, 54),
    V238(238, 55),
    V240(240, 56),
    V242(242, 57),
    V244(244, 58),
    V246(246, 59),
    V248(248, 60),
    V250(250, 61),
    V252(252, 62),
    V254(254, 63),
    V256(256, 64);

    public static final Version MIN = V140;
    public static final Version MAX = V254;
    public static final Version CURRENT = V254;

    public static final Version COMPILER_RELEASE = V210;
    public static final Version POST_RELEASE = V212;

    private final double internal;
    private final double external;

    Version(double internal, double external) {
        this.internal = internal;
        this.external = external;
    }

    /**
     * Guava's uniqueIndex throws on duplicate keys, so two constants sharing an internal number
     * would make class initialization fail.
     */
    private static final Map<Double, Version> FROM_INTERNAL = Maps.uniqueIndex(Arrays.asList(Version.values()),
                                                                               version -> version.internal);

    public static Version fromInternal(double version) {
        // Returns null for a number with no constant. For example, fromInternal(182) gives V182,
        // while fromInternal(183) gives null.
        return FROM_INTERNAL.get(version);
    }

    public double getExternal() {
        return external;
    }

    public double getInternal() {
        return internal;
    }

    public boolean isGreaterThanOrEqual(Version other) {
        // Compares ordinals, so V182.isGreaterThanOrEqual(V180) is true because V182 is declared
        // later.
        return this.compareTo(other) >= 0;
    }

    public boolean isGreaterThan(Version other) {
        return this.compareTo(other) > 0;
    }

    public boolean isLessThanOrEqual(Version other) {
        return this.compareTo(other) <= 0;
    }

    public boolean isLessThan(Version other) {
        return this.compareTo(other) < 0;
    }

    /**
     * Checks whether this version lies within the inclusive range from lower to upper.
     */
    public boolean isBetween(Version lower, Version upper) {
        // The bounds check runs only when assertions are enabled. Without them, reversed bounds
        // such as isBetween(V190, V180) simply make every version return false.
        assert assertBounds(lower, upper) : "non sense bounds: " + lower + " - " + upper;
        return isGreaterThanOrEqual(lower) && isLessThanOrEqual(upper);
    }

    private boolean assertBounds(Version lower, Version upper) {
        if (lower == null && upper == null) {
            return false;
        }
        if (lower == null) {
            return upper.isGreaterThanOrEqual(lower);
        }
        // Equal bounds pass, so isBetween(V182, V182) matches V182 alone.
        return lower.isLessThanOrEqual(upper);
    }
}
