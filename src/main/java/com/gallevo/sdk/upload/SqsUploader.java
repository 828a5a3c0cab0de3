/*
 * Sends data points to an SQS queue in the US West 2 region. upload cuts the list into batches and
 * passes each one to sendBatch. sendBatch serializes and gzips the batch, wraps it in a thrift
 * Data message carrying the driver, application and user ids, Base64-encodes the binary thrift
 * bytes and sends them as one message. Batches go in order, and the first failure ends the run.
 */
package com.gallevo.sdk.upload;

import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.thrift.Data;
import com.gallevo.sdk.thrift.ZDRClientType;
import com.gallevo.sdk.thrift.ZDRDataType;
import com.gallevo.sdk.utilities.DataTypeMapper;
import com.gallevo.sdk.utilities.GallevoLog;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * Uploader to upload data points to an SQS queue. Data points are serialized, compressed and
 * wrapped in a thrift message before being uploaded.
 */
public final class SqsUploader {

  private AmazonSQSClient sqsClient;
  private String queueUrl;
  private String applicationId;
  private String driverId;
  private String userId;
  private DataPointSerializer serializer;

  /**
   * Running total of Base64 characters from successful sends; nothing in this class resets it.
   */
  long bytesSent = 0;

  public SqsUploader(String applicationId, String driverId, String userId,
      String queueAccountNumber, AWSCredentials credentials) {
    this.applicationId = applicationId;
    this.driverId = driverId;
    this.userId = userId;
    sqsClient = new AmazonSQSClient(credentials, new ClientConfiguration()
        .withConnectionTimeout(10000)
        .withSocketTimeout(10000));
    sqsClient.setRegion(Region.getRegion(Regions.US_WEST_2));
    queueUrl = "https://us-west-2.queue.amazonaws.com/" + queueAccountNumber;
    serializer = new DataPointSerializer();
  }

  /**
   * Uploads data to the SQS queue in batches.
   *
   * @return the timestamp of the last uploaded data point, or -1 if nothing was uploaded.
   */
  public <T extends DataPoint> long upload(List<T> dataPoints) {
    long lastUploaded = -1;
    if (dataPoints.size() == 0) {
      return lastUploaded;
    }
    if (queueUrl == null) {
      GallevoLog.debug("Could not discover the SQS queue URL during upload.");
      return lastUploaded;
    }
    // Batch size is 196608 divided by the first point's uploadSizeBytes plus a quarter, and that
    // size is used for the whole list. With 100 bytes, the result is 196608 / 125 = 1572 points
    // per batch. An uploadSizeBytes of 0 makes the divisor 0.
    int numDataPoints = (196608
        / ((dataPoints.get(0).uploadSizeBytes() * 5 / 4)));
    // iterate over all the data points in batches
    for (int i = 0; i * numDataPoints < dataPoints.size(); i++) {
      List<T> dataToSend = dataPoints.subList(i * numDataPoints,
          Math.min(((i + 1) * numDataPoints), dataPoints.size()));
      if (sendBatch(dataToSend)) {
        // This value advances only after a successful send, so the return value is the timestamp
        // of the last point in the last batch that went out.
        lastUploaded = dataToSend.get(dataToSend.size() - 1).timestamp;
      } else {
        break;
      }
    }
    return lastUploaded;
  }

  private <T extends DataPoint> boolean sendBatch(List<T> dataToSend) {
    GallevoLog.debug("Uploading to queue: " + queueUrl
        + " : " + dataToSend.get(0).getClass().getName());
    try {
      byte[] serializedData = DataPointSerializer.serialize(dataToSend);
      // The data type comes only from the first point's class, so every point in a batch is taken
      // to share that class.
      ZDRDataType dataType = DataTypeMapper.toDataType(dataToSend.get(0).getClass());
      if (dataType == null) {
        IllegalArgumentException throwable = new IllegalArgumentException(
            String.format("Unknown DataPoint class %s", dataToSend.get(0).getClass().getName()));
        return false;
      }
      Data dataMsg = new Data(dataType, this.driverId, ByteBuffer.wrap(serializedData));
      dataMsg.clientType = ZDRClientType.android;
      dataMsg.setDataVersionId((short) 2);
      dataMsg.applicationId = this.applicationId;
      dataMsg.userId = this.userId;
      TMemoryBuffer buffer = new TMemoryBuffer(1024);
      dataMsg.write(new TBinaryProtocol(buffer));
      // Only the first buffer.length() bytes are encoded, because the memory buffer's backing
      // array can be larger than what was written into it.
      String str = Base64.encodeToString(buffer.getArray(), 0, buffer.length(),
          Base64.NO_WRAP);
      SendMessageRequest req = new SendMessageRequest(queueUrl, str);

      GallevoLog.debug("Pts: %d Msg size: %d Type: %s",
          dataToSend.size(),
          str.length(),
          dataToSend.get(0).getClass().getName());
      // Any exception caught below returns false, which stops upload's loop; bytesSent grows only
      // after sendMessage returns.
      sqsClient.sendMessage(req);
      bytesSent += str.length();
      return true;
    } catch (InvalidMessageContentsException exception) {
      GallevoLog.debug("Invalid JSON encoding", exception);
    } catch (AmazonServiceException exception) {
      GallevoLog.debug("Amazon service could not receive data "
          + dataToSend.get(0).getClass().getName()
          + ". Num datapoints: " + dataToSend.size(), exception);
    } catch (AmazonClientException exception) {
      GallevoLog.debug("Amazon client could not send data", exception);
    } catch (TException e) {
      GallevoLog.debug("Could not serialize the thrift message", e);
    }
    return false;
  }
}
