/*
 * Stand-in for the AWS Kinesis transport of event collection (the records that EventHub's streams
 * cache under .../KinesisRecorder): Kinesis can't be had here. Made from the settings of
 * EventHub.generateConfig, one transport puts the records of one stream of the config's "streams"
 * list (GAME, the first, for the game's stream; SDK, the second, for the SDK's). Each submit posts
 * its records, as they are, as one JSON array to the stream's path kinesis/<stream name> on a
 * placeholder host, which the server setting (IGGURLHelper.toServer) points at the stand-in server.
 * A 2xx answer takes the records; any other answer or a failed connection leaves them cached.
 */
package kinesis;

import com.syvitia.sdk.bean.AWSKinesisStreamConfig;
import com.syvitia.sdk.eventcollection.IStreamService;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class KinesisStreamService implements IStreamService {
    public static final int GAME = 0;
    public static final int SDK = 1;

    private final String streamName;

    public KinesisStreamService(AWSKinesisStreamConfig config, int stream) {
        streamName = config.getStreams().get(stream);
    }

    @Override
    public boolean submit(List<String> records) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(IGGURLHelper.toServer(
                    IGGURLHelper.getHttpHead() + "kinesis.example/kinesis/" + streamName)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("[" + String.join(",", records) + "]").getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Unlike Kinesis PutRecords, which can reject single records inside a 200 answer, the
            // status alone decides here, so a batch is taken or kept whole.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Kinesis stream " + streamName;
    }
}
