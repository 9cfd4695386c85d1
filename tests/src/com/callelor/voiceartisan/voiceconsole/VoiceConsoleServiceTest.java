/*
 * Calls VoiceConsoleService40Impl against a console in SOAP mode and VoiceConsoleService41PlusImpl
 * against one in REST mode directly, with no view in between. The parameterized test sends two
 * templates, one of which the console already has, and checks the returned counts and the bytes
 * the console keeps. The other test checks the SOAP client's error for an operator on another
 * site.
 */
package com.callelor.voiceartisan.voiceconsole;

import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.reference;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.startConsole;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.stubs.voiceconsole.VoiceConsoleStandIn;
import com.callelor.voiceartisan.stubs.voiceconsole.VoiceConsoleStandIn.Mode;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The rules of the VoiceConsole 4.0 (SOAP) and 4.1+ (REST) clients that the views rest on,
 * against the stand-in console.
 */
class VoiceConsoleServiceTest {

    private VoiceConsoleStandIn console;

    @AfterEach
    void stop() {
        // Every test starts a console, so no null check is needed.
        console.stop();
    }

    /** 4.0 (SOAP) counts the templates the console already has and keeps them; 4.1+ (REST) replaces them. */
    @ParameterizedTest
    @EnumSource(Mode.class)
    void sendsTheTemplatesTheConsoleLacksAndCountsOrReplacesTheOthers(Mode mode) throws Exception {
        console = startConsole(mode);
        long bob = console.addOperator("bob", -1);
        console.addTemplate(bob, "Hello", "bt2", new byte[] {1});
        VoiceConsoleService service = mode == Mode.SOAP ? new VoiceConsoleService40Impl(reference(console, "secret"))
            : new VoiceConsoleService41PlusImpl(reference(console, "secret"));

        // Hello is already on the console with byte 1; Bye is new.
        int[] counts = service.sendTemplates("bob", List.of(template("Hello", 7), template("Bye", 8)));

        // SOAP returns {1, 1}, one template sent and one already present; REST returns {2, 0}, as
        // both are written and Hello is replaced.
        assertArrayEquals(mode == Mode.SOAP ? new int[] {1, 1} : new int[] {2, 0}, counts);
        assertEquals(Set.of("Hello", "Bye"), console.getTemplates("bob").keySet());
        // Worked case: SOAP keeps Hello's old byte 1, while REST overwrites it with 7.
        assertArrayEquals(new byte[] {(byte) (mode == Mode.SOAP ? 1 : 7)}, console.getTemplates("bob").get("Hello"));
    }

    @Test
    void soapNamesAnOperatorThatIsNotOnTheSite() throws Exception {
        console = startConsole(Mode.SOAP);
        // Site 5, while reference() uses site -1, so eve is not found on the reference's site.
        console.addOperator("eve", 5);
        VoiceConsoleService service = new VoiceConsoleService40Impl(reference(console, "secret"));

        VoiceConsoleServiceException e = assertThrows(VoiceConsoleServiceException.class,
            () -> service.fetchTemplatesForOperator("eve"));

        // The message is formatted with the operator name and the reference's site id -1.
        assertEquals(MessageFormat.format(Messages.VoiceConsoleService_operatorNotFoundError, "eve", -1L),
            e.getMessage());
    }

    /**
     * Builds a template whose data is the single given byte, e.g. template("Hello", 7) holds {7}.
     */
    private static VoiceTemplate template(String phrase, int data) {
        VoiceTemplate template = new VoiceTemplate();
        template.setPhrase(phrase);
        template.setData(new byte[] {(byte) data});
        return template;
    }
}
