/*
 * Checks parts of the input-mapping library in isolation. InputIdentifier and InputContext are
 * tested as value types: equality, hash and toString follow their fields, and null parts are
 * refused with a NullPointerException that names the part. The other tests wire the library's
 * internal types by hand around NetworkLog, a log system kept under the key net. A builder
 * registers that log system with a converter. NetworkStateWriter reads the stored entry from a
 * source Bundle, hands it to the log system with the current network state, and writes the result
 * into a target Bundle.
 */
package com.google.android.libraries.play.games.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputContext;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesInputTest {

    @Test
    public void inputContextAndIdentifierAreValues() {
        InputIdentifier id = InputIdentifier.create("1.0", 7L);
        InputContext context = InputContext.create("Menu", id, Arrays.asList("move"));

        InputContext same = InputContext.create("Menu", InputIdentifier.create("1.0", 7L), Arrays.asList("move"));
        assertEquals(same, context);
        assertEquals(same.hashCode(), context.hashCode());
        assertEquals(InputIdentifier.create("1.0", 7L).hashCode(), id.hashCode());
        assertNotEquals(InputIdentifier.create("1.0", 8L), id);
        assertNotEquals(InputContext.create("Menu", InputIdentifier.create("2.0", 7L), Arrays.asList("move")), context);
        assertEquals("InputIdentifier{versionString=1.0, uniqueId=7}", id.toString());
        assertEquals("InputContext{localizedContextLabel=Menu, inputContextId=InputIdentifier{versionString=1.0,"
                + " uniqueId=7}, activeRemappingGroups=[move]}", context.toString());
        // 0x100000001 folds to 0 in the id's hash.
        assertEquals(("v".hashCode() ^ 1000003) * 1000003, InputIdentifier.create("v", 0x100000001L).hashCode());
    }

    @Test
    public void inputContextRefusesANullPart() {
        InputIdentifier id = InputIdentifier.create("1.0", 7L);
        assertNullRefused("Null localizedContextLabel", () -> InputContext.create(null, id, Collections.emptyList()));
        assertNullRefused("Null inputContextId", () -> InputContext.create("Menu", null, Collections.emptyList()));
        assertNullRefused("Null activeRemappingGroups", () -> InputContext.create("Menu", id, null));
    }

    private static void assertNullRefused(String message, Runnable create) {
        try {
            create.run();
            fail("accepted a null part");
        } catch (NullPointerException e) {
            // The message must name the exact part that was null, so a check made on the wrong
            // argument fails here too.
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void builderRegistersLogSystemsAndTheEventSystemHandsTheCauseToTheFactory() {
        zzan logSystem = new NetworkLog();
        zzcd converter = new zzcd() { };
        // zza registers the log system together with its converter before zzb builds; the event
        // later made from cause keeps cause and maps the log system to an entry holding that
        // converter.
        zzcj events = new zzcg(new zzas()).zza(logSystem, converter).zzb();

        zzam cause = new zzam();
        zzbe event = events.zzc(cause);

        assertSame(cause, event.zza.zza);
        assertSame(converter, event.zza.zzb.get(logSystem).zza);
    }

    @Test
    public void networkStateIsWrittenIntoTheTarget() {
        // The codes 3, 15, 13 and 1 checked below are the values the library writes for this
        // Wi-Fi, LTE, GSM and no-network setup.
        zzcl wifi = writeState(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Boolean.TRUE, wifi.zza.zza);
        assertEquals(Integer.valueOf(3), wifi.zza.zzb);

        zzcl lte = writeState(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(Integer.valueOf(15), lte.zza.zzb);
        zzcl gsm = writeState(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM, true, NetworkInfo.State.CONNECTED));
        assertEquals(Integer.valueOf(13), gsm.zza.zzb);

        // A disconnected network records the flag alone; no network records the type 1 alone.
        zzcl down = writeState(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(Boolean.FALSE, down.zza.zza);
        assertNull(down.zza.zzb);
        zzcl none = writeState(null);
        assertNull(none.zza.zza);
        assertEquals(Integer.valueOf(1), none.zza.zzb);
    }

    @Test
    public void storedDataIsUpdatedAndWrongDataWritesNothing() {
        NetworkLog log = new NetworkLog();
        NetworkStateWriter logger = new NetworkStateWriter(log, new zzaq() { }, new zzcf(new zzcd() { }), null);
        zzam source = new zzam();
        Bundle stored = new Bundle();
        source.zza.putParcelable("net", stored);
        zzam target = new zzam();
        // state(null) leaves no active network; the Bundle stored under net in source is what
        // reaches the log system as its old data.
        logger.write(new zzaz(), state(null), source, target);
        assertSame(stored, log.old);
        assertSame(log.result, target.zza.getParcelable("net"));

        zzam untouched = new zzam();
        try {
            // Data of the wrong type fails its cast before anything is written, so the target
            // Bundle stays empty.
            logger.write("not event data", state(null), source, untouched);
            fail("accepted data that is not a zzaz");
        } catch (ClassCastException expected) {
            assertTrue(untouched.zza.isEmpty());
        }
    }

    private static zzce state(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the shared application's active network before zzce is built, so each call replaces
        // the case set before it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return new zzce(new zzcc(context), new zzcb(new zzlu()));
    }

    private static zzcl writeState(NetworkInfo info) {
        NetworkLog log = new NetworkLog();
        NetworkStateWriter logger = new NetworkStateWriter(log, new zzaq() { }, new zzcf(new zzcd() { }), null);
        zzam target = new zzam();
        logger.write(new zzaz(), state(info), new zzam(), target);
        // Nothing was stored, so the log system's default was updated.
        assertSame(log.fallback, log.old);
        assertSame(log.result, target.zza.getParcelable("net"));
        // Returns the state the writer passed to the log system, for the caller to inspect.
        return log.state;
    }

    /** A log system that keeps what it was last asked to update. */
    private static final class NetworkLog implements zzan {
        final Bundle fallback = new Bundle();
        final Bundle result = new Bundle();
        Parcelable old;
        zzcl state;

        @Override
        public String zza() {
            // net is both the key the writer reads from source and the key it writes into target,
            // as the Bundles in these tests show.
            return "net";
        }

        @Override
        public Parcelable zzb() {
            // Handed in as the old data when source holds nothing under net.
            return fallback;
        }

        @Override
        public Parcelable zzc(Parcelable data, zzst payload, zzcl state) {
            // Records its arguments and returns the fixed result, so the tests can check by
            // identity what went in and what came out.
            this.old = data;
            this.state = state;
            return result;
        }
    }

    @Test
    public void constantsAllLoadDistinctAndAliased() throws Exception {
        Set<zzxv> distinct = new HashSet<>();
        int count = 0;
        for (Field field : zzxv.class.getFields()) {
            // getFields also returns inherited public fields, so only static fields of type zzxv
            // are counted.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == zzxv.class) {
                zzxv value = (zzxv) field.get(null);
                assertNotNull(field.getName(), value);
                distinct.add(value);
                count++;
            }
        }
        assertEquals(2084, count);
        // 2084 fields but 2075 distinct objects means 9 fields share an object with another field;
        // four of those pairs are checked below.
        assertEquals(2075, distinct.size());
        assertSame(zzxv.zzbL, zzxv.zzMV);
        assertSame(zzxv.zzfo, zzxv.zzNa);
        assertSame(zzxv.zzwJ, zzxv.zzNb);
        assertSame(zzxv.zzFR, zzxv.zzNd);
        // Equal by name alone, whatever the index.
        zzxv copy = new zzxv("ea.a", 99, null);
        assertEquals(zzxv.zza, copy);
        assertEquals(zzxv.zza.hashCode(), copy.hashCode());
        assertFalse(zzxv.zza.equals(zzxv.zzb));
    }
}
