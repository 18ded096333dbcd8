package oracle.dbtools.scheduler.panels.jobclass;

/**
 * Controller for a job class property panel
 */
public class JobClassPropertyPanelController {
  /**
   * May be null. Every setter is then a no-op.
   */
  JobClassPropertyPanelModel model;    //The panel's model
  
  public JobClassPropertyPanelController(JobClassPropertyPanelModel model) {
    this.model = model;
  }

  /**
   * Sets the name of the job class
   * @param name  Desired name 
   */
  public void setName(String name) {
    if (model!=null)
      model.setName(name);
  }

  /**
   * Sets the description of the job class
   * @param description Desired description 
   */
  public void setDescription(String description) {
    if (model!=null)
      model.setComments(description);
  }

  /**
   * Sets the logging level associated with job runs in the job class
   * @param logLevel Desired logging level 
   */
  public void setLoggingLevel(JobClassPropertyPanelModel.LoggingLevel logLevel) {
    if (model!=null)
      model.setLogging_level(logLevel);
  }

  /**
   * Sets the resource consumer group associated with the job class 
   * @param groupName Name of the desired resource consumer group 
   */
  public void setResourceConsumerGroup(String groupName) {
    // The panel passes null when the "NULL" entry is chosen.
    if (model!=null)
      model.setResource_consumer_group(groupName);
  }

  /**
   * Sets the service name  
   * @param serviceName Name of the desired service
   */
  public void setServiceName(String serviceName) {
    if (model!=null)
      model.setService(serviceName);
  }

  /**
   * Sets the log retention period 
   * @param retentionPeriod Desired retention period 
   */
  public void setLogRetentionPeriod(Integer retentionPeriod) {
    // The panel passes null when the spinner shows 0, so null means unset, not zero.
    if (model!=null)
      model.setLog_history(retentionPeriod);
  }
}
