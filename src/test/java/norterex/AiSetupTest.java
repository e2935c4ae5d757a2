/*
 * Tests the AI setup dialog, provider id parsing, custom panel field checks and connection
 * failures against an LlmStandIn server. The server's URL is put into a system property for the
 * whole class. Each test gets its own temporary configuration directory, and fresh AiSettings
 * objects read back from it what the dialog stored. Helpers find a panel's text fields by child
 * position and pump the event loop until a condition holds or a deadline passes.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.LlmStandIn;

class AiSetupTest {
    private static Display display;
    /**
     * Started once for the class; port 0 lets the system choose a free port, and getBaseUrl
     * reports the resulting URL.
     */
    private static LlmStandIn standIn;

    @TempDir
    Path configDir;

    @BeforeAll
    static void setUp() throws Exception {
        display = new Display();
        standIn = LlmStandIn.start(0);
        System.setProperty(AiSettings.BASE_URL_PROPERTY, standIn.getBaseUrl().toString());
    }

    /**
     * The property is cleared so it does not carry over into later test classes in the same JVM.
     * Leftover shells are disposed before the display that owns them.
     */
    @AfterAll
    static void tearDown() {
        standIn.stop();
        System.clearProperty(AiSettings.BASE_URL_PROPERTY);
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
        display.dispose();
    }

    @Test
    void setupScreenTestsOllamaAndStoresTheConfigurationTheAiFeaturesUse() throws Exception {
        Shell main = new Shell(display);
        boolean[] configured = {false};
        AiSetupDialog dialog = AiSetupDialog.open(main, this.configDir, () -> configured[0] = true);
        ProviderPanel ollama = dialog.getPanels().stream().filter(p -> p instanceof OllamaProvider).findFirst().orElseThrow();
        dialog.select(ollama);
        List<Text> fields = texts(dialog, ollama);
        // The fields are taken by position: index 0 gets the server URL and index 1 gets the model
        // name.
        fields.get(0).setText(standIn.getBaseUrl().toString());
        fields.get(1).setText("llama3");
        dialog.startTest();
        // The dialog's shell closing marks the end of the check. Events are pumped until then, up
        // to the 20 second limit of spinUntil.
        spinUntil(() -> dialog.getShell().isDisposed());
        assertTrue(configured[0]);
        main.dispose();

        ProviderConfiguration stored = new AiSettings(this.configDir).load();
        assertNotNull(stored);
        assertEquals(AiProviderType.OLLAMA, stored.getEndpoint().getProvider());
        assertEquals("llama3", stored.getEndpoint().getModel());
        assertNull(stored.getReasoningEndpoint());

        // One file with one removed line (-old) and two added lines (+new, +more), so the reply
        // must name src/A.java and say 2 added, 1 removed.
        String diff = "diff --git a/src/A.java b/src/A.java\n--- a/src/A.java\n+++ b/src/A.java\n-old\n+new\n+more\n";
        String reply = send(stored.getEndpoint(), new AiSettings(this.configDir).createTransport(), diff);
        assertTrue(reply.contains("src/A.java") && reply.contains("2 added, 1 removed"), reply);
    }

    @Test
    void eachHostedConnectionStreamsItsReplyThroughTheBaseUrlSetting() throws Exception {
        ChatTransport transport = new AiSettings(this.configDir).createTransport();
        for (AiProviderType type : List.of(AiProviderType.OPENAI, AiProviderType.ANTHROPIC, AiProviderType.MISTRAL, AiProviderType.GITHUB)) {
            ModelEndpoint endpoint = new ModelEndpoint(type.getId(), type, type.getBaseUrl(), "api-version=1", null, "model-" + type.getId(), Map.of());
            List<String> chunks = new ArrayList<>();
            endpoint.connect(new ConnectionOptions("Be brief.", "test"), transport).send("Hi there!", chunks::add);
            // More than one chunk shows that the reply arrived in pieces. The joined chunks must
            // still equal the full greeting with the model name and the echoed prompt.
            assertTrue(chunks.size() > 1, type + " " + chunks);
            assertEquals("Hello from the stand-in of 'model-" + type.getId() + "'! You said: \"Hi there!\"", String.join("", chunks));
        }
    }

    @Test
    void providerIdsAndPanelFieldsAreChecked() throws Exception {
        assertEquals(AiProviderType.MISTRAL, AiProviderType.fromId("mistral"));
        assertThrows(InvalidConfigException.class, () -> AiProviderType.fromId("gemini"));
        assertThrows(InvalidConfigException.class, () -> AiProviderType.fromId(null));

        Shell shell = new Shell(display);
        CustomProvider custom = new CustomProvider(new AiSettings(this.configDir), Localizer.DEFAULT);
        Composite page = custom.createPage(shell);
        List<Text> fields = Arrays.stream(page.getChildren()).filter(c -> c instanceof Text).map(c -> (Text) c).toList();
        fields.get(1).setText("gpt-x");
        ConfigurationException empty = assertThrows(ConfigurationException.class, custom::createConfigurationFactory);
        assertTrue(empty.getMessage().contains("API URL"), empty.getMessage());
        fields.get(0).setText("localhost:11434");
        assertThrows(ConfigurationException.class, custom::createConfigurationFactory);
        fields.get(0).setText("http://localhost:1/v1");
        fields.get(1).setText(" ");
        assertThrows(ConfigurationException.class, custom::createConfigurationFactory);
        fields.get(1).setText("gpt-x");
        // The query text is decoded into a map: a=1&b=x%20y gives a mapped to 1 and b mapped to "x
        // y". The path chat/completions resolves below the base URL's /v1.
        fields.get(2).setText("a=1&b=x%20y");
        ModelEndpoint endpoint = custom.createConfigurationFactory().createConfiguration(() -> shell).getEndpoint();
        assertEquals(URI.create("http://localhost:1/v1/chat/completions"), endpoint.resolve("chat/completions"));
        assertEquals(Map.of("a", "1", "b", "x y"), endpoint.getQueryParams());
        shell.dispose();

        // A stored provider with an unknown type makes load return null instead of throwing.
        Files.writeString(this.configDir.resolve(Preferences.FILE_NAME), "[norterex-ai-llm \"x\"]\n\ttype = gemini\n\turl = http://localhost:1/\n\tmodel = m\n");
        assertNull(new AiSettings(this.configDir).load());
    }

    @Test
    void refusedConnectionAndServerErrorReachTheListenerAsFailures() throws Exception {
        // The socket is bound to a free port and closed again at once, so nothing listens there
        // and the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFailure(new ModelEndpoint("ollama", AiProviderType.OLLAMA, URI.create("http://localhost:" + closedPort + "/"), null, null, "llama3", Map.of()),
                      "Connection to 'ollama' failed. No connection to http://localhost:" + closedPort + "/api/chat");
        // An endpoint with an empty model name at its type's base URL; the expected failure text
        // is HTTP 400.
        assertFailure(new ModelEndpoint("openai-generic", AiProviderType.OPENAI, AiProviderType.OPENAI.getBaseUrl(), null, null, "", Map.of()),
                      "HTTP 400");
    }

    /**
     * Runs a ConnectionTestTask whose factory returns the given endpoint every time, then applies
     * its result on a new shell. The listener records success, finish and cancel as words. Exactly
     * two events must arrive: cancel first, then a child dialog titled AI Setup whose labels
     * contain the expected text.
     */
    private void assertFailure(ModelEndpoint endpoint, String expected) {
        Shell shell = new Shell(display);
        List<String> events = new ArrayList<>();
        SetupListener listener = new SetupListener() {
            public ParentWindow getParentWindow() {
                return () -> shell;
            }

            public void onSuccess(ProviderConfiguration config) {
                events.add("success");
            }

            public void onFinish() {
                events.add("finish");
            }

            public void onCancel() {
                events.add("cancel");
            }
        };
        ConnectionTestTask task = new ConnectionTestTask(parent -> new ProviderConfiguration(endpoint, null, true), listener, new Preferences(this.configDir),
                                                         Settings.getInstance());
        TaskResult result = task.run(text -> { }, AncestryMode.DEFAULT);
        // Queued before apply runs. When the event loop dispatches it, it records each child
        // shell's title and labels and then closes that shell.
        display.asyncExec(() -> {
            for (Shell dialog : shell.getShells()) {
                events.add(dialog.getText() + ": " + String.join(" ", labels(dialog)));
                dialog.close();
            }
        });
        assertNotNull(result);
        result.apply(() -> shell);
        shell.dispose();
        assertEquals("cancel", events.get(0));
        assertTrue(events.size() == 2 && events.get(1).startsWith("AI Setup: ") && events.get(1).contains(expected), events.toString());
    }

    private static String send(ModelEndpoint endpoint, ChatTransport transport, String prompt) throws Exception {
        StringBuilder reply = new StringBuilder();
        endpoint.connect(new ConnectionOptions(null, "test"), transport).send(prompt, reply::append);
        return reply.toString();
    }

    /**
     * Relies on the dialog shell's second child being the tab container, with its pages in the
     * order of getPanels. Only Text children are kept, in child order.
     */
    private static List<Text> texts(AiSetupDialog dialog, ProviderPanel panel) {
        Composite tabs = (Composite) dialog.getShell().getChildren()[1];
        Composite page = (Composite) tabs.getChildren()[dialog.getPanels().indexOf(panel)];
        return Arrays.stream(page.getChildren()).filter(c -> c instanceof Text).map(c -> (Text) c).toList();
    }

    private static List<String> labels(Composite composite) {
        List<String> texts = new ArrayList<>();
        for (Control control : composite.getChildren()) {
            if (control instanceof Label label) {
                texts.add(label.getText());
            }
        }
        return texts;
    }

    /**
     * Waits at most 20 seconds. When no event is pending, a 20 ms timer is posted before sleeping,
     * so sleep returns and the condition and deadline are checked again even if nothing else
     * arrives. The final assertion fails with "timed out".
     */
    private static void spinUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }
}
