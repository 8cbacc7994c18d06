package de.ixralor.wartungen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the proxy stand-in with target/Wartungen.jar in its plugins folder.
 */
public class WartungIT {
    static final String ON = "CONSOLE: Wartungsmodus wurde aktiviert!\n";
    static final String OFF = "CONSOLE: Wartungsmodus wurde deaktiviert!\n";
    static final String KICKED = " disconnected: Der Wartungsmodus ist aktiviert!\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(String... lines) throws Exception {
        File input = folder.newFile();
        File output = folder.newFile();
        // The trailing end line stops the proxy's read loop, which then calls onDisable;
        // REPLACE_EXISTING lets a second run in the same test copy the jar again.
        Files.write(input.toPath(), (String.join("\n", lines) + "\nend\n").getBytes());
        new File(folder.getRoot(), "plugins").mkdir();
        Files.copy(Paths.get("target/Wartungen.jar"), folder.getRoot().toPath().resolve("plugins/Wartungen.jar"), StandardCopyOption.REPLACE_EXISTING);
        // The jar path is made absolute because the process runs in the temporary folder, where it
        // must find plugins/.
        new ProcessBuilder("java", "-jar", new File("stubs/target/BungeeCord.jar").getAbsolutePath())
                .directory(folder.getRoot()).redirectInput(input).redirectOutput(output).start().waitFor();
        // Colour codes are dropped: without a UTF-8 locale the proxy prints § as ?.
        return new String(Files.readAllBytes(output.toPath())).replaceAll("[§?][0-9a-f]", "");
    }

    @Test
    public void onDisconnectsPlayersWithoutJoinPermissionAndLaterLogins() throws Exception {
        // Bob gets in while maintenance is off and is kicked when admin turns it on, mod stays
        // through wartung.join, and carl is refused at login.
        assertEquals(OFF + "bob" + KICKED + "admin: Wartungsmodus wurde aktiviert!\ncarl" + KICKED,
                run("wartung off", "login bob", "login mod wartung.join", "login admin wartung.switch wartung.join",
                        "admin /wartung on", "login carl"));
    }

    @Test
    public void offLetsLaterLoginsIn() throws Exception {
        assertEquals(ON + OFF, run("wartung on", "wartung off", "login bob"));
    }

    @Test
    public void toggleOnAFreshConfigTurnsMaintenanceOnThenOff() throws Exception {
        // Kick lines print before the console's confirmation, and dave's login prints nothing once
        // maintenance is off again.
        assertEquals("bob" + KICKED + ON + "carl" + KICKED + OFF, run("login bob", "wartung toggle", "login carl", "wartung toggle", "login dave"));
    }

    @Test
    public void deniesWithoutSwitchPermissionAndShowsUsageForWrongArguments() throws Exception {
        String usage = "CONSOLE: Benutzung: /wartung on|off|toggle\n";
        // Bob lacks wartung.switch; no argument, two arguments and an unknown word each print the
        // usage.
        assertEquals(OFF + "bob: Du hast keinen Zugriff auf diesen Befehl.\n" + usage + usage + usage,
                run("wartung off", "login bob", "bob /wartung on", "wartung", "wartung on off", "wartung an", "login carl"));
    }

    @Test
    public void stateIsSavedAtStopAndReadAtNextStart() throws Exception {
        // The first run's output is ignored; the second starts with maintenance already on, so bob
        // is kicked with no ON line.
        run("wartung on");
        assertEquals("bob" + KICKED, run("login bob"));
    }
}
