package unnamed;

import android.content.Context;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Builds the folder list, preferring a root busybox `ls -l` listing, which can read folders a
 * plain File listing cannot.
 */
public class FolderListing {
	private static Comparator<File> nameComparator = new FileNameComparator();

	/**
	 * Lists the directories (and links to directories) of the given path, preceded by "." and "..".
	 * @return List of files for this target
	 */
	public static List<File> listFolders(Context context, String path) {
		List<File> directories = Lists.newArrayList();

		//List through a root busybox shell, on failure fall back to a plain File listing
		try {

			String busyBox = BackupPaths.getBusyboxPath(context);
			// The path is quoted so spaces or quotes in it cannot split the cd command.
			OutputCommand listing = new OutputCommand(0, busyBox + " ash", "cd " + shellQuote(path), busyBox + " ls -l");

			RootTools.getShell(true).add(listing).waitForFinish();

			List<String> lines = listing.getOutput();
			// A single line means nothing beyond the header. The list then stays empty, and only
			// "." and ".." are added below.
			if(lines != null && lines.size() > 1) {
				//remove useless path info and comment like "total - 32"
				lines.remove(0);
				for(String tempLine : lines) {
					// In ls -l, the first character is the type. 'd' is a directory and 'l' a
					// symlink; everything else is skipped.
					if ((tempLine.charAt(0) != 'd') && (tempLine.charAt(0) != 'l')) {
						continue;
					}
					List<String> lineAsList = Lists.newArrayList(Splitter.on(" ").omitEmptyStrings().trimResults().limit(9).split(tempLine));
					// The name is the rest of the line from field 8 on: permissions, links, owner,
					// group, size, month, day, time come first. For links, ls -l prints
					// "name -> target".
					List<String> nameAndTarget = Splitter.on(" -> ").splitToList(lineAsList.get(8));
					String pathFound = path + "/" + nameAndTarget.get(0);
					File file = new File(pathFound);
					if(tempLine.charAt(0) == 'l') {
						File linkTarget = new File(nameAndTarget.get(1));
						if(!isLinkTargetDirectory(busyBox, linkTarget)) {
							continue;
						}
					}
					directories.add(file);
				}
			}
		} catch (Exception e) {
			// Any failure in the shell path lands here. Partial shell results are cleared so the
			// two listings never mix.
			File[] tempFiles = new File(path).listFiles(new DirectoryFilter());
			directories.clear();
			if ((tempFiles != null) && (tempFiles.length > 0)) {
				directories.addAll(Lists.newArrayList(tempFiles));
			}
		}

		// Sort first, then insert "." and "..", so they stay at positions 0 and 1.
		Collections.sort(directories, nameComparator);

		directories.add(0, new File("."));
		directories.add(1, new File(".."));//pour aller au répertoire parent

		return directories;
	}

	private static boolean isLinkTargetDirectory(String busyBox, File file) throws RootDeniedException, IOException, InterruptedException, TimeoutException {
		String parentPath = file.getParent();
		String target = file.getName();
		OutputCommand listing = new OutputCommand(0, busyBox + " ash", "cd " + shellQuote(parentPath), busyBox + " ls -l");
		RootTools.getShell(true).add(listing).waitForFinish();
		List<String> lines = listing.getOutput();
		boolean result = false;
		for(String line : lines) {
			List<String> lineAsList = Lists.newArrayList(Splitter.on(" ").omitEmptyStrings().trimResults().limit(9).split(line));
			if((line.charAt(0) == 'd') && (lineAsList.size() >= 5) && lineAsList.get(8).equals(target)){
				result = true;
				break;
			}
		}
		return result;
	}

	//Single-quotes a value so the shell takes it as one literal argument
	private static String shellQuote(String value) {
		// Example: a'b becomes 'a'\''b'. The single quote closes, an escaped quote follows, and a
		// new quote opens.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
