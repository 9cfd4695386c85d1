package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class builds a .vaf file.
 */
public class VafBuilder {

    // The generated .vaf file contains:
    //
    // - a 4-byte filemarker (left as 0's)
    // - a 4-byte integer .vaf file format version.
    // - a 4-byte integer for the size of the OGG header
    // - the OGG header.
    // - a 4-byte integer that gives the number of phrases included.
    // - For EACH phrase:
    // - a 4-byte integer length of the UTF-8 encoded phrase
    // - the UTF-8 encoded phrase.
    // - a 4-byte integer offset, the number of bytes from the base of the
    // .vaf file to the entry of the audio file.
    // - a 1-byte audio format, 2 (16-bit .ogg).
    // - For EACH audio file:
    // - a 4-byte integer size of the entry
    // - 16 bytes taken from the header of the audio file
    // - the audio file data following its header

    // The filename to use for the temporary vaf file.
    public static final String TEMP_VAF_FILENAME = "recordings.vaf";

    // Name of the temporary Folder
    public static final String TEMP_FOLDER = "temp";

    private final IProject project;

    // The record and playback entries to include in the .vaf file.
    private List<RecordPlaybackFile> rnpEntries;

    // contains information about each of the .ogg audio files.
    private ArrayList<AudioInfo> audioFiles = new ArrayList<AudioInfo>();

    // The contents of the OGG header to put in the .vaf file.
    private byte[] oggHeaderContents;

    // The addons sub folder containing the OGG header and the encoder.
    private static final String RECORDANDPLAYBACK_FOLDER = "RecordAndPlayback";

    // The addons folder
    private static final String ADDONS_FOLDER = "addons";

    // The OGG header file
    private static final String OGG_HEADER_FILE = "ogg_header";

    // Resources we use to create .ogg files.
    private static final String OGG_CMD = "oggenc -r -B 16 -C 1 -R 11025 -b 16 -q 0 -o ";

    // The constants used in building the .vaf file.
    private static final int VAF_FILE_MARKER_SIZE = 4;

    private static final int VAF_VERSION_SIZE = 4;

    private static final int VAF_OGG_HEADER_SIZE = 4;

    private static final int VAF_NUMBER_PROMPTS_SIZE = 4;

    private static final int VAF_PROMPT_LENGTH_SIZE = 4;

    private static final int VAF_PROMPT_OFFSET_SIZE = 4;

    private static final int VAF_AUDIO_FORMAT_SIZE = 1;

    private static final int VAF_AUDIO_FILE_SIZE = 4;

    // Number of bytes copied from the header of each audio file into its
    // entry in the vaf file (four 4-byte fields).
    private static final int NUM_DIFF_HEADER_BYTES = 16;

    // Defines the version format of the generated .VAF file.
    private static final int UTF8_VAF_FILE_VERSION = 0x80000002;

    // The ID used to indicate to the runtime environment that the data is 16
    // bit data presented in .ogg format.
    private static final int OGG_16_BIT = 0x2;

    /**
     * Construct the Vaf builder.
     * @param theProject the project being deployed.
     */
    public VafBuilder(final IProject theProject) {
        this.project = theProject;
    }

    /**
     * Create a document for the VAF file within the specified project.
     * @param rnp the list of phrases from the recordandplayback.properties
     *            file.
     * @throws CoreException in case of error.
     * @throws IOException in case of IO error.
     */
    public void createDocument(List<RecordPlaybackFile> rnp) throws CoreException,
        IOException {
        // buildVaf sorts this list in place, so the caller's list is reordered as well.
        this.rnpEntries = rnp;

        // The header is read first because buildAudioFileInfo uses its length for every offset and
        // entry size, and buildVaf writes it once near the top of the file.
        readOggHeader();

        buildAudioFileInfo();

        // The output path must match the one VoiceApplicationArchive reads when it adds the .vaf
        // to the archive: <project>/temp/recordings.vaf.
        buildVaf(project.getLocation().toPortableString()
            + File.separator + TEMP_FOLDER + File.separator + TEMP_VAF_FILENAME);

        // Depth zero refreshes only the project resource itself, not its children.
        project.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
    }

    /**
     * Read the OGG header.
     * @throws CoreException in case of errors
     * @throws IOException on I/O error
     */
    private void readOggHeader() throws CoreException, IOException {
        String oggPath = VCPCHelper.getAddonsPath()
            + File.separator + ADDONS_FOLDER + File.separator
            + RECORDANDPLAYBACK_FOLDER + File.separator + OGG_HEADER_FILE;

        File oggHeader = new File(oggPath);
        FileInputStream fin = new FileInputStream(oggHeader);
        // The header length read here is also the number of leading bytes dropped from every audio
        // file in buildVaf.
        this.oggHeaderContents = new byte[(int) oggHeader.length()];
        fin.read(this.oggHeaderContents);
        fin.close();
    }

    /**
     * Build up the information that we will need about the audio files.
     * @throws IOException on IO errors.
     * @throws CoreException in case of core errors.
     */
    private void buildAudioFileInfo() throws IOException, CoreException {

        // The offset to the first audio file after the length of the Audio
        // File list.

        long offSet = VAF_FILE_MARKER_SIZE
            + VAF_VERSION_SIZE + VAF_OGG_HEADER_SIZE
            + oggHeaderContents.length + VAF_NUMBER_PROMPTS_SIZE;

        // Offset by the size of each prompt. We pick up the RNP file entries
        // in the order they were read from the file.

        for (RecordPlaybackFile rpEntry : rnpEntries) {
            // The phrase table starts after 16 + H bytes, where H is the header length; with H =
            // 100 that is 116. Each phrase then adds 4 + UTF-8 byte length + 4 + 1, so "hello"
            // adds 14. The UTF-8 byte count must be used here, not the character count, because
            // that is what buildVaf writes.
            offSet += (VAF_PROMPT_LENGTH_SIZE
                + rpEntry.getPhrase().getBytes(Charset.forName("UTF-8")).length
                + VAF_PROMPT_OFFSET_SIZE + VAF_AUDIO_FORMAT_SIZE);
        }

        // Only converted files advance the counter, giving temp names 1.tmp/1.ogg, 2.tmp/2.ogg,
        // and so on.
        int counter = 0;
        final String tempFolder = project.getLocation().toPortableString()
            + File.separator + TEMP_FOLDER + File.separator;
        // The recordings folder holding the audio files.
        final String recordingsPath = project.getLocation().toPortableString()
            + File.separator 
            + "recordings" + File.separator;

        // The temp folder must exist before anything is copied into it.
        createTmpFolder();

        for (RecordPlaybackFile rnpEntry : rnpEntries) {
            AudioInfo ai = new AudioInfo(rnpEntry.getFilename());

            // A file already in audioFiles is skipped through AudioInfo's equality. Phrases that
            // share a recording therefore share one audio entry and offset, which findAudioInfo
            // later locates by file name.
            if (!audioFiles.contains(ai)) {
                // The extension check ignores case; anything not ending in .ogg is run through the
                // encoder.
                if (!rnpEntry.getFilename().toLowerCase().endsWith(".ogg")) {
                    counter++;
                    // Copy the file as <counter>.tmp into the temp folder
                    FileUtils.copyFile(new File(recordingsPath
                        + rnpEntry.getFilename()), new File(tempFolder
                        + Integer.toString(counter) + ".tmp"));

                    // Set the ogg filename
                    ai.setShortName(Integer.toString(counter) + ".ogg");
                    String oggFilename = tempFolder + ai.getShortName();

                    // OGG_CMD is split on single spaces. Its first token is the encoder name,
                    // resolved inside the addons RecordAndPlayback folder.
                    String[] oggArgs = OGG_CMD.trim().split(" ");
                    List<String> cmd = new ArrayList<String>();
                    cmd.add(VCPCHelper.getAddonsPath()
                        + File.separator + ADDONS_FOLDER + File.separator
                        + RECORDANDPLAYBACK_FOLDER + File.separator + oggArgs[0]);
                    for (int i = 1; i < oggArgs.length; i++) {
                        cmd.add(oggArgs[i]);
                    }
                    // "-o" is the last option, so the output path has to come right after it and
                    // the input file last.
                    cmd.add(oggFilename);
                    cmd.add(tempFolder + Integer.toString(counter) + ".tmp");

                    try {
                        String s = null;

                        // Execute the .ogg generation command
                        Process p = Runtime.getRuntime().exec(
                            cmd.toArray(new String[cmd.size()]));

                        // Write out the output of the command.
                        BufferedReader stdError = new BufferedReader(
                            new InputStreamReader(p.getErrorStream()));

                        // Read the error output from the command.
                        System.out.println("Here is the standard error of the "
                            + "command (if any):\n");

                        // Draining standard error keeps the encoder from blocking on a full pipe.
                        // The .ogg output is read only after this loop ends.
                        while ((s = stdError.readLine()) != null) {
                            System.out.println(s);
                        }
                    } catch (IOException e) {
                        // A failure to start the encoder surfaces as a CoreException.
                        throw VoiceArtisanPlugin.createCoreException(e, e
                            .getMessage());
                    }
                } else {
                    // If already .ogg, just copy over to temp folder
                    FileUtils.copyFile(new File(recordingsPath
                        + rnpEntry.getFilename()), new File(tempFolder
                        + rnpEntry.getFilename()));

                    // Set the ogg filename
                    ai.setShortName(rnpEntry.getFilename());
                }

                // Read the .ogg file. Note that we still have to retain
                // information
                // about the contents, since we will write them out into our own
                // .vaf file.

                File audioFile = new File(tempFolder + ai.getShortName());

                // Entry size = file length - header length + 16. A 5,000-byte file with a 100-byte
                // header gives 4,916: the 16 copied header bytes plus the 4,900 bytes after the
                // header.
                ai.setFileSize(audioFile.length()
                    - oggHeaderContents.length + NUM_DIFF_HEADER_BYTES);

                // The offset is taken before advancing, so it points at this entry's 4-byte size
                // field.
                ai.setOffSet(offSet);

                ai.setContents(FileUtils.readFileToByteArray(audioFile));

                // The order of audioFiles is also the write order in buildVaf, so the offsets stay
                // valid only while both loops follow this list.
                audioFiles.add(ai);

                // Offset to next prompt.
                offSet += VAF_AUDIO_FILE_SIZE + ai.getFileSize();
            }
        }
    }

    /**
     * Create the temporary files Folder for storing recording files, converted
     * .ogg files.
     * @throws CoreException in case of errors 
     * @throws IOException in case of io errors
     * 
     */
    private void createTmpFolder() throws CoreException, IOException {
        IFolder folder = project.getFolder(TEMP_FOLDER);
        if (!folder.exists()) {
            folder.create(true, true, new NullProgressMonitor());
        }
    }

    /**
     * Write out the built VAF file.
     * @param filename the name of the file
     * @throws IOException on IO error
     * @throws CoreException on core errors
     */
    private void buildVaf(String filename) throws IOException, CoreException {

        // The contents of the vaf file are written to this stream.
        FileOutputStream vafContents = new FileOutputStream(new File(filename));

        // Write the file marker.
        vafContents.write(new byte[VAF_FILE_MARKER_SIZE]); // All zeroes

        // Write the .vaf file format version. This is: 0x80000002 (Setting the
        // high bit to indicate that we are using UTF-8).
        vafContents.write(intToByteArray(UTF8_VAF_FILE_VERSION));

        // Write the size of the OGG header.
        vafContents.write(intToByteArray(oggHeaderContents.length));

        // Write out the OGG header contents.
        vafContents.write(oggHeaderContents);

        // Write the number of phrases included in the .vaf file
        vafContents.write(intToByteArray(rnpEntries.size()));

        // Sorting after the offsets are computed is harmless: the phrase table's size does not
        // depend on order, and offsets belong to audio entries, not phrase positions.
        Collections.sort(rnpEntries);

        // Using the RNP entries. We search for an audio file with the same name.

        for (RecordPlaybackFile rp : rnpEntries) {

            // Search for that audio file in our audio file information entries

            AudioInfo ai = findAudioInfo(rp.getFilename());

            // The stream is closed before throwing so the file handle is not kept open.
            if (ai == null) {
                vafContents.close();
                throw VoiceArtisanPlugin.createCoreException(MessageFormat
                    .format(Messages.VafBuilder_AudioFileNotFound, rp
                        .getPhrase()));

            }

            // The size of the phrase in bytes.
            vafContents.write(intToByteArray(rp.getPhrase().getBytes(
                Charset.forName("UTF-8")).length));

            // Write out the phrase. The phrase will be encoded in UTF-8 format.
            vafContents.write(rp.getPhrase().getBytes(Charset.forName("UTF-8")));

            // Write out the offset of this audio file.
            vafContents.write(intToByteArray((int) ai.getOffSet()));

            // Write out the audio file version.
            vafContents.write(OGG_16_BIT);
        }

        // As a last step, write out the audio files themselves. Each entry
        // holds its size, four 4-byte fields taken from the file's header
        // (bytes 14-17, 22-25, 72-75 and 80-83), and the file data that
        // follows the header.

        for (AudioInfo audio : audioFiles) {
            vafContents.write(intToByteArray((int) audio.getFileSize()));

            byte[] contents = audio.getContents();
            // These fixed indexes require every audio file to be at least 84 bytes long, or an
            // ArrayIndexOutOfBoundsException is thrown.
            for (int i = 14; i < 18; i++) {
                vafContents.write(contents[i]);
            }

            for (int i = 22; i < 26; i++) {
                vafContents.write(contents[i]);
            }

            for (int i = 72; i < 76; i++) {
                vafContents.write(contents[i]);
            }

            for (int i = 80; i < 84; i++) {
                vafContents.write(contents[i]);
            }
            // This assumes each file starts with as many header bytes as the shared header, which
            // is written only once, at the top.
            for (int i = oggHeaderContents.length; i < contents.length; i++) {
                vafContents.write(contents[i]);
            }
        }
        vafContents.flush();
        vafContents.close();
    }

    /**
     * Find an audioInfo object for the provided filename.
     * @param filename the name of the file to search for
     * @return the AudioInfo object, or null if none matches.
     */
    public AudioInfo findAudioInfo(String filename) {
        // Linear search with a case-sensitive match; the first match is returned.
        for (AudioInfo ai : audioFiles) {
            if (ai.getFileName().equals(filename)) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Converts an int into 4 bytes in little-endian format.
     * @param value the int to convert
     * @return the resulting byte array
     */
    public byte[] intToByteArray(int value) {
        // Little-endian: 1 becomes 01 00 00 00, and 0x80000002 becomes 02 00 00 80.
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(value);
        return b.array();
    }
}
