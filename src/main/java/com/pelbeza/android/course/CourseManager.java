/*
 * Holds course access state as a singleton created by getInstance, which must be filled by
 * initialize before device id or level names are used. It maps the four levels to and from store
 * product ids, keeps a table of activated levels seeded from PurchaseManager's purchases, and
 * reads download state from purchase records keyed by product id. getUnitAction combines a unit's
 * free flag, that download state, file checks, activation and a free-unit limit from
 * ProgressManager into the next UnitAction. isUnitLocked and isUnitAccessible answer narrower
 * parts of the same question.
 */
package com.pelbeza.android.course;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.billing.Purchase;
import com.pelbeza.android.billing.PurchaseManager;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.sync.Voucher;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;

import java.io.File;
import java.util.Hashtable;

public final class CourseManager {
    /**
     * Order matters: indexOfLevel returns positions in this array, and getLevelFromProductId maps
     * those positions back to names.
     */
    public static final String[] levels = new String[]{"A1", "A2", "B1", "B2"};
    private static CourseManager instance;
    public Hashtable<String, String> levelNames;
    private String apiToken;
    private String appKey;
    private String awsAccessKeyId;
    private BasicAWSCredentials awsCredentials;
    private String awsSecretKey;
    /**
     * Level name to true. Levels absent from the table count as not activated.
     */
    private Hashtable<String, Boolean> activatedCourses;
    private String deviceId;
    private String hashSalt;
    private String publicKey;

    /**
     * The first call fills in credentials and empty tables. The device id and level names stay
     * unset until initialize runs.
     */
    public static CourseManager getInstance() {
        if (instance == null) {
            instance = new CourseManager();
            instance.appKey = "YOUR_APP_KEY";
            instance.awsAccessKeyId = "YOUR_AWS_ACCESS_KEY_ID";
            instance.awsSecretKey = "YOUR_AWS_SECRET_KEY";
            instance.hashSalt = "YOUR_HASH_SALT";
            instance.publicKey = "YOUR_LICENSE_PUBLIC_KEY";
            instance.apiToken = "YOUR_API_TOKEN";
            instance.awsCredentials = new BasicAWSCredentials(instance.awsAccessKeyId, instance.awsSecretKey);
            instance.activatedCourses = new Hashtable<>(levels.length);
            instance.levelNames = new Hashtable<>(levels.length);
        }
        return instance;
    }

    /**
     * Needs the TelephonyManager service, and initializes PurchaseManager before reading its
     * purchased product ids.
     */
    public final void initialize(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        instance.deviceId = telephonyManager.getDeviceId();
        instance.levelNames.put(levels[0], context.getString(R.string.A1));
        instance.levelNames.put(levels[1], context.getString(R.string.A2));
        instance.levelNames.put(levels[2], context.getString(R.string.B1));
        instance.levelNames.put(levels[3], context.getString(R.string.B2));
        PurchaseManager.getInstance().initialize(context);
        // Replaces the table, so activations made before this call are dropped and rebuilt only
        // from purchases.
        this.activatedCourses = new Hashtable<>(levels.length);
        for (String str : PurchaseManager.getInstance().getPurchasedProductIds()) {
            str = getLevelFromProductId(str);
            // Product ids that map to no level are skipped.
            if (str != null) {
                StringBuilder stringBuilder = new StringBuilder("Course #");
                stringBuilder.append(str).append(" already purchased.");
                this.activatedCourses.put(str, true);
            }
        }
    }

    // Product ids look like "com.pelbeza.app.<level><language>"; the two characters after the last dot are the level
    public static String getLevelFromProductId(String str) {
        String str2 = null;
        if (str != null) {
            String str3;
            if (str.startsWith("com.pelbeza.app.")) {
                // 46 is '.'. For "com.pelbeza.app.a1xx" the last dot is at 13, substring(14, 16) is
                // "a1", and that maps to "A1".
                int lastIndexOf = str.lastIndexOf(46);
                if (lastIndexOf == -1) {
                    lastIndexOf = 0;
                }
                // Needs two characters after the dot. For example, "com.pelbeza.app.a" has its dot
                // at 15 and length 17, which is less than 18, so it gives null.
                if (str.length() >= lastIndexOf + 3) {
                    // Matching ignores case. Codes that are not a level give -1, which becomes
                    // null.
                    lastIndexOf = indexOfLevel(str.substring(lastIndexOf + 1, lastIndexOf + 3));
                    str3 = (lastIndexOf < 0 || lastIndexOf >= levels.length) ? null : levels[lastIndexOf];
                } else {
                    str3 = null;
                }
                str2 = str3;
            }
        }
        return str2;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final String getHashSalt() {
        return this.hashSalt;
    }

    public final String getPublicKey() {
        return this.publicKey;
    }

    public final String getApiToken() {
        return this.apiToken;
    }

    public final BasicAWSCredentials getAwsCredentials() {
        return this.awsCredentials;
    }

    public final boolean isCourseActivated2(String str) {
        boolean z = this.activatedCourses.containsKey(str) && this.activatedCourses.get(str).booleanValue();
        StringBuilder stringBuilder = new StringBuilder("isCourseActivated(");
        stringBuilder.append(str).append("): ").append(z);
        return z;
    }

    /**
     * An id that maps to no level yields null, which activateCourse ignores.
     */
    public final void activateCourseByProduct(String str) {
        String level = getLevelFromProductId(str);
        activateCourse(level);
        StringBuilder stringBuilder = new StringBuilder("activating course #");
        stringBuilder.append(level).append(" from product #").append(str);
    }

    private void activateCourse(String str) {
        StringBuilder stringBuilder = new StringBuilder("Activate course #");
        stringBuilder.append(str);
        if (str != null) {
            this.activatedCourses.put(str, Boolean.valueOf(true));
        }
    }

    /**
     * Hashes the input followed by the device id and salt. Before initialize, the device id
     * concatenates as "null".
     */
    public static String signWithDeviceId(String input) {
        return PelbezaUtils.md5(input + instance.deviceId + instance.hashSalt);
    }

    /**
     * Free units are never locked. Other units stay locked until their course id is in the
     * activation table, which is keyed by level strings.
     */
    public final boolean isUnitLocked(Unit unit) {
        return !unit.free && !isCourseActivated2(unit.course.cid);
    }

    /**
     * A null or unknown level never matches and gives -1.
     */
    public static int indexOfLevel(String level) {
        int i = 0;
        while (i < levels.length) {
            if (levels[i].equalsIgnoreCase(level)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Defaults to 5. Premium gives 40 and takes precedence over any voucher. An unexpired voucher
     * unlocking 3 units raises the limit to 8.
     */
    private static int getFreeUnitLimit() {
        int i = 5;
        if (ProgressManager.getInstance().isPremium()) {
            i = 40;
        } else {
            Voucher voucher = ProgressManager.getInstance().getVoucher();
            if (voucher != null && voucher.isNotExpired()) {
                i = 5 + voucher.getNumberOfUnlockedUnits();
            }
        }
        return i;
    }

    /**
     * Activated courses allow every position. Otherwise, with the default limit of 5, positions 0
     * to 4 pass and 5 fails.
     */
    public final boolean isUnitAccessible(String str, int i) {
        boolean z = true;
        if (!isCourseActivated2(str)) {
            if (i >= getFreeUnitLimit()) {
                z = false;
            }
        }
        return z;
    }

    /**
     * For example, "B1" gives "com.pelbeza.app.b1" followed by the learning language, which
     * getLevelFromProductId maps back to "B1".
     */
    public static String toProductId(String str) {
        StringBuilder stringBuilder = new StringBuilder("com.pelbeza.app.");
        return stringBuilder.append(str.toLowerCase()).append(PelbezaApplication.getInstance().getLearningLanguage()).toString();
    }

    /**
     * Free units skip every check. The disk-space test runs before the access check, so even a
     * unit that would get the purchase screen can get INSUFFICIENT_DISK_SPACE.
     */
    public final UnitAction getUnitAction(Unit unit, int i) {
        if (unit.free) {
            return UnitAction.SHOW_UNIT_OVERVIEW;
        }
        DownloadState courseDownloadState = getCourseDownloadState(unit.course.cid);
        if (courseDownloadState == DownloadState.NOT_DOWNLOADED && !CourseFiles.hasEnoughFreeSpace()) {
            return UnitAction.INSUFFICIENT_DISK_SPACE;
        }
        // Unzipped but this unit's files are missing, so fall back to unzipping the zip again.
        if (courseDownloadState == DownloadState.UNZIPPED && !CourseFiles.isUnitAvailable(unit)) {
            courseDownloadState = DownloadState.DOWNLOADED;
        }
        // If the zip is gone too, the content must be downloaded again. This way an unzipped
        // course with both files missing ends as NOT_DOWNLOADED.
        if (courseDownloadState == DownloadState.DOWNLOADED) {
            File file = new File(CourseFiles.getCourseZipPath(unit.course.cid));
            Object obj2 = (file.exists() && file.isFile()) ? 1 : null;
            if (obj2 == null) {
                courseDownloadState = DownloadState.NOT_DOWNLOADED;
            }
        }
        int freeUnitLimit = getFreeUnitLimit();
        StringBuilder stringBuilder = new StringBuilder("Download state(course #");
        stringBuilder.append(unit.course.cid).append("): ").append(courseDownloadState.toString()).append(", freeUntis=").append(freeUnitLimit).append(", unitPosition=").append(i);
        // Any download state not handled by the switch also falls through to the purchase screen.
        if (i < freeUnitLimit || isCourseActivated2(unit.course.cid)) {
            switch (courseDownloadState) {
                case NOT_DOWNLOADED:
                    return UnitAction.DOWNLOAD_COURSE_CONTENT;
                case DOWNLOADED:
                    return UnitAction.UNZIP_COURSE_CONTENT;
                case UNZIPPED:
                    return UnitAction.SHOW_UNIT_OVERVIEW;
            }
        }
        return UnitAction.SHOW_PURCHASE_SCREEN;
    }

    /**
     * The key includes the learning language, so each language keeps its own state. No purchase
     * record reads as NOT_DOWNLOADED.
     */
    public static DownloadState getCourseDownloadState(String str) {
        str = toProductId(str);
        Purchase purchase = PurchaseManager.getInstance().getPurchase(str);
        return purchase != null ? purchase.downloadState : DownloadState.NOT_DOWNLOADED;
    }

    public static void setCourseDownloadState(String str, DownloadState downloadState) {
        str = toProductId(str);
        PurchaseManager.getInstance().setDownloadState(str, downloadState);
    }

    public final String getDeviceId2() {
        return this.deviceId;
    }

    /**
     * Changes only the in-memory table, which the next initialize call rebuilds from purchases.
     */
    public final void activateAllCourses() {
        for (String activateCourse : levels) {
            activateCourse(activateCourse);
        }
    }
}
