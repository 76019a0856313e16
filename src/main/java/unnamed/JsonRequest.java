/*
 * Base for requests whose reply is JSON. processConnection reads the whole response, passes it to
 * the shared Gson with the Type each subclass gives from getResponseType, and turns Gson's
 * failures into ConnectException. The connection is always disconnected, whether parsing succeeds
 * or not.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Abstract class for HTTP requests with JSON as response
 */
public abstract class JsonRequest extends ServerRequest {

	@Override
	protected Object processConnection(HttpURLConnection connection) throws ConnectException {
		// Declared outside the try so the syntax error message can include the body that failed to
		// parse; it stays empty if reading itself failed.
		String raw = "";
		Object entities = null;

		try
		{
			Gson gson = NetworkUtils.getGson();

			raw = NetworkUtils.readResponse(connection);

			// The Type must describe the whole reply, such as a list type for an array; a mismatch
			// ends in JsonSyntaxException.
			entities = gson.fromJson(raw, getResponseType());
		}
		catch (JsonIOException e) // JSONException is not thrown !?
		{
			throw new ConnectException("Error connection during the JSON conversion - I/O.");
		}
		catch (JsonSyntaxException e) // JSONException is not thrown !?
		{
			throw new ConnectException("Error connection during the JSON conversion - Syntax: " + raw);
		}
		catch (NoSuchFieldError e)
		{
			throw new ConnectException("NoSuchFieldError - HTC device with 2.3.5 ROM?");
		}
		finally
		{
			connection.disconnect();
		}

		// Every caught failure throws, so a value reaches this line only after Gson has parsed the
		// reply.
		return entities;
	}

	/**
	 * Expected Type to receive from the server
	 * 
	 * @return type of the expected response
	 */
	protected abstract Type getResponseType();
}
