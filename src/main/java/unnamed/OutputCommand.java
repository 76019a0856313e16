package unnamed;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This class will capture output from a running shell command
 */
public class OutputCommand extends Command {

	/**
	 * Collects every output line in order; the id argument is not used.
	 */
	List<String> output = Lists.newArrayList();

	public OutputCommand(final int id, final String... command) {
		super(id, command);
	}

	@Override
	public void addOutputLine(final int id, final String line) {
		output.add(line);
	}

	/**
	 * @return the output
	 */
	public List<String> getOutput() {
		return output;
	}

	@Override
	public String toString() {
		// Lines joined with "\n", with no trailing newline. Empty output gives "".
		return Joiner.on("\n").join(output);
	}
}
