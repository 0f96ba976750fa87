/*
 * Runs the game's config loading against XML served from a temporary folder and checks the six
 * fields.
 */
package com.oopiee.escape5;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigLoaderTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes the XML to ad/escape5android.xml under the server's root, launches the game and reads
   * the fields while the server is still open.
   */
  private List<String> startWithConfig(String xml) throws Exception {
    Path root = folder.getRoot().toPath();
    Files.createDirectories(root.resolve("ad"));
    Files.writeString(root.resolve("ad/escape5android.xml"), xml);
    try (StubServer server = new StubServer(root)) {
      ControlActivities game = StartGame.launch();
      return Arrays.asList(game.clearAdNumber, game.backAdNumber, game.adNetworkType,
          game.adNumber, game.hintNoAdNumber, game.adPhase);
    }
  }

  @Test
  public void configSetsTheSixFieldsAndSkipsUnknownTags() throws Exception {
    // Tags map in list order: clear, back, foreground, rewardedvideo, hintnoad, prologuead;
    // banner's 9 reaches no field.
    assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), startWithConfig(
        "<config><clear>1</clear><back>2</back><banner>9</banner><foreground>3</foreground>"
            + "<rewardedvideo>4</rewardedvideo><hintnoad>5</hintnoad><prologuead>6</prologuead>"
            + "</config>"));
  }

  @Test
  public void malformedConfigSetsAllToZero() throws Exception {
    // A mismatched closing tag leaves all six at "0".
    assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0"),
        startWithConfig("<config><clear>1</back></config>"));
  }
}
