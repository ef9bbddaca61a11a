/*
 * Runs IGGInGameReporting and IGGTranslator against the local test server from StandInTestBase. It
 * checks the form each one sends, how the form is signed, and how success, business errors and
 * transport failures reach the listener. Reports need a session and a character name from the game
 * delegate, both set in setUp. The report helper waits for one callback, then idles the main
 * looper so a duplicate would show. Translation results come back through Outcome, either as a set
 * read by index or by name, or as an error together with the original sources.
 */
package com.syvitia.sdk.ingamereporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import com.syvitia.sdk.service.StandInTestBase;
import com.syvitia.sdk.translate.IGGTranslation;
import com.syvitia.sdk.translate.IGGTranslationNamedSource;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;
import com.syvitia.util.MD5;
import com.syvitia.util.SecretKeyHelper;
import com.syvitia.util.SignatureUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-game reports and translations against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReportingAndTranslationTest extends StandInTestBase {
    private static final String COMPLAIN = "/api/complain/do";
    private static final String TRANSLATE = "/api/translate";

    @Before
    public void setUp() {
        setCharacter("Hero");
        // The session's IGGID 1001 is what the report form carries as iggid.
        IGGSession.currentSession = IGGSession.generateSession(IGGLoginType.GUEST, "1001", "AK-1", false, "", "", "");
    }

    private static void setCharacter(final String name) {
        // The game delegate supplies the reporter's character name, which the form carries as
        // nickname.
        IGGSDK.sharedInstance().setGameDelegate(() -> new IGGGameDelegate.IGGCharacter(name));
    }

    /** The form fields of the last request. */
    private Map<String, String> form(String path) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Splits on & and then on the first = only, so a value containing = stays whole, and a key
        // with no = maps to an empty string.
        for (String pair : lastBody(path).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** Reports once and returns the one outcome, failing on a second onFinish. */
    private IGGException report(IGGRuleViolation violation) throws Exception {
        final AtomicReference<IGGException> result = new AtomicReference<>();
        final AtomicInteger calls = new AtomicInteger();
        // The listener counts its calls so a second onFinish can be detected after the wait.
        new IGGInGameReporting().report(violation, e -> { calls.incrementAndGet(); result.set(e); });
        await(result);
        // Gives a late second callback time to be posted, then runs the main looper so it would be
        // delivered before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
        return result.get();
    }

    @Test
    public void reportIsSignedAndAccepted() throws Exception {
        assertTrue(report(new IGGRuleViolation("2002", "Villain", "cheating", "3")).isNone());
        Map<String, String> form = form(COMPLAIN);
        assertTrue(server.lastRequest(COMPLAIN).startsWith("POST " + COMPLAIN));
        assertEquals("1001", form.get("iggid"));
        assertEquals("Hero", form.get("nickname"));
        // Keys in char-code order, every value but the last URL-encoded.
        String signed = "content=cheating&game_id=1051&iggid=1001&nickname=Hero&target_iggid=2002"
                + "&target_nickname=Villain&timestamp=" + form.get("timestamp") + "&type_id=3";
        // The expected sign is the MD5 of that string from the MD5 helper, with the timestamp
        // taken from the request itself since it changes per call.
        assertEquals(new MD5().getMD5ofStr(signed), form.get("sign"));
    }

    @Test
    public void businessErrorAndTransportFailureEndOnce() throws Exception {
        // A 200 answer carrying error code 40 is a business error: it maps to 330104 with 40 as
        // the underlying code.
        server.answer(COMPLAIN, 200, null, "{\"error\":{\"code\":40}}");
        IGGException e = report(new IGGRuleViolation("2002", "Villain", "cheating", null));
        assertEquals("330104", e.getCode());
        assertEquals("40", e.getUnderlyingException().getCode());

        // A 500 answer is a transport failure and maps to 330101.
        server.answer(COMPLAIN, 500, null, "");
        assertEquals("330101", report(new IGGRuleViolation("2002", "Villain", "cheating", "3")).getCode());
    }

    @Test
    public void emptyNameOrMissingFieldIsRefused() {
        // An empty character name and, below, an empty content are both refused by a thrown
        // RuntimeException, so the server receives no request.
        setCharacter("");
        expectRefusal(new IGGRuleViolation("2002", "Villain", "cheating", "3"));
        setCharacter("Hero");
        expectRefusal(new IGGRuleViolation("2002", "Villain", "", "3"));
        assertTrue(server.requests().isEmpty());
    }

    /**
     * Passes only if report throws; a listener call or a normal return fails the test.
     */
    private static void expectRefusal(IGGRuleViolation violation) {
        try {
            new IGGInGameReporting().report(violation, e -> fail("reported " + e));
            fail("not refused");
        } catch (RuntimeException expected) {
        }
    }

    /** Collects a translator's outcome: the set, or the error and the sources handed back. */
    private static class Outcome implements IGGTranslatorListener {
        /**
         * onFailed sets done last, so error and sources are already in place when await sees done.
         */
        final AtomicReference<Object> done = new AtomicReference<>();
        IGGException error;
        List<IGGTranslationSource> sources;

        @Override public void onTranslated(IGGTranslationSet set) { done.set(set); }

        @Override public void onFailed(IGGException e, List<IGGTranslationSource> s) {
            error = e;
            sources = s;
            done.set(e);
        }
    }

    @Test
    public void textIsTranslatedWithTheSourceLanguageDetected() throws Exception {
        IGGTranslationSource source = new IGGTranslationSource("你好");
        Outcome outcome = new Outcome();
        // A null source language makes the request send detect=1, and the detected language zh
        // comes back on the translation.
        new IGGTranslator(IGGIDC.SG, "1051", null, "en").translateText(source, outcome);
        IGGTranslation t = ((IGGTranslationSet) await(outcome.done)).getByIndex(0);
        assertEquals("Hello", t.getText());
        assertEquals("zh", t.getSourceLanguage());
        assertEquals("en", t.getLanguage());
        assertEquals("你好", t.getSourceText());

        Map<String, String> form = form(TRANSLATE);
        assertEquals("1", form.get("detect"));
        assertEquals("[\"你好\"]", form.get("texts"));
        // The signature is SignatureUtils.hamcMD5 over texts followed by timestamp, keyed with the
        // secret as mixed by SecretKeyHelper.
        assertEquals(SignatureUtils.hamcMD5(form.get("texts") + form.get("timestamp"), new SecretKeyHelper().mix("test-secret")),
                form.get("signature"));
    }

    @Test
    public void batchAndNamedBatchAreTranslated() throws Exception {
        IGGTranslator translator = new IGGTranslator(IGGIDC.SG, "1051", "en", "de");
        // The data array follows the order of the sources, so index 1 pairs Schild with shield.
        server.answer(TRANSLATE, 200, null, "{\"data\":[{\"t\":\"Schwert\"},{\"t\":\"Schild\"}]}");
        Outcome outcome = new Outcome();
        translator.translateTexts(new ArrayList<>(Arrays.asList(new IGGTranslationSource("sword"), new IGGTranslationSource("shield"))), outcome);
        IGGTranslation t = ((IGGTranslationSet) await(outcome.done)).getByIndex(1);
        assertEquals("Schild", t.getText());
        assertEquals("shield", t.getSourceText());
        assertEquals("en", t.getSourceLanguage());
        // With a source language given, detect is 0.
        assertEquals("0", form(TRANSLATE).get("detect"));

        // For named sources, data is an object keyed by name, and the request sends texts as an
        // array of one-entry name-to-text objects.
        server.answer(TRANSLATE, 200, null, "{\"data\":{\"hero\":{\"t\":\"Held\"},\"boss\":{\"t\":\"Chef\"}}}");
        outcome = new Outcome();
        translator.translateNamedTexts(Arrays.asList(new IGGTranslationNamedSource("hero", "hero"),
                new IGGTranslationNamedSource("boss", "boss")), outcome);
        t = ((IGGTranslationSet) await(outcome.done)).getByName("boss");
        assertEquals("Chef", t.getText());
        assertEquals("boss", t.getSourceText());
        assertEquals("[{\"hero\":\"hero\"},{\"boss\":\"boss\"}]", form(TRANSLATE).get("texts"));
    }

    @Test
    public void serverErrorComesWithTheSources() throws Exception {
        // A 200 answer with an error code maps to 250101, with E42 as the underlying code.
        server.answer(TRANSLATE, 200, null, "{\"error\":{\"code\":\"E42\"}}");
        List<IGGTranslationSource> sources = new ArrayList<>(Arrays.asList(new IGGTranslationSource("a"), new IGGTranslationSource("b")));
        Outcome outcome = new Outcome();
        new IGGTranslator(IGGIDC.SG, "1051", "en", "de").translateTexts(sources, outcome);
        await(outcome.done);
        assertEquals("250101", outcome.error.getCode());
        assertEquals("E42", outcome.error.getUnderlyingException().getCode());
        // The failure hands back the same list object that was passed in.
        assertSame(sources, outcome.sources);
    }
}
