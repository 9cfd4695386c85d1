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

/**
 * The rules of the VoiceConsole 4.0 (SOAP) client that the views rest on, against the
 * stand-in console.
 */
class VoiceConsoleServiceTest {

    private VoiceConsoleStandIn console;

    @AfterEach
    void stop() {
        console.stop();
    }

    @Test
    void soapCountsTemplatesTheConsoleAlreadyHasAndSendsTheOthers() throws Exception {
        console = startConsole(Mode.SOAP);
        long bob = console.addOperator("bob", -1);
        console.addTemplate(bob, "Hello", "bt2", new byte[] {1});
        VoiceConsoleService service = new VoiceConsoleService40Impl(reference(console, "secret"));

        int[] counts = service.sendTemplates("bob", List.of(template("Hello", 7), template("Bye", 8)));

        assertArrayEquals(new int[] {1, 1}, counts);
        assertEquals(Set.of("Hello", "Bye"), console.getTemplates("bob").keySet());
        assertArrayEquals(new byte[] {1}, console.getTemplates("bob").get("Hello"));
    }

    @Test
    void soapNamesAnOperatorThatIsNotOnTheSite() throws Exception {
        console = startConsole(Mode.SOAP);
        console.addOperator("eve", 5);
        VoiceConsoleService service = new VoiceConsoleService40Impl(reference(console, "secret"));

        VoiceConsoleServiceException e = assertThrows(VoiceConsoleServiceException.class,
            () -> service.fetchTemplatesForOperator("eve"));

        assertEquals(MessageFormat.format(Messages.VoiceConsoleService_operatorNotFoundError, "eve", -1L),
            e.getMessage());
    }

    private static VoiceTemplate template(String phrase, int data) {
        VoiceTemplate template = new VoiceTemplate();
        template.setPhrase(phrase);
        template.setData(new byte[] {(byte) data});
        return template;
    }
}
