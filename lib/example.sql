-- The example project of the README, loaded after schema.sql: mysql -uroot selnenor_project_db < lib/example.sql
-- Its ids are those the test programs read: data sources 155 (training) and 103 (Python model),
-- models 29, 51, 53 and 70, custom model 273, agent 1.
SET @password = 'NxbrD46dL5hoocDZn0LuKlGaJXCWb6L+iJEw+1m31DQ=', @salt = 'Pcj+L/OKUuPv+m5GhLrE4w==';

INSERT INTO `project` (`id`, `name`, `status`, `createdUserId`, `lastUpdatedUserId`) VALUES (1, 'Fraud alerts', 'A', '1', '1');

CREATE TABLE `alert_training` (
  `id` INT AUTO_INCREMENT PRIMARY KEY, `alert_type` VARCHAR(64), `total_rule_16` INT, `total_rule_17` INT,
  `alert_total_cust` INT, `emp_owner_branch` INT, `emp_job_title_code` INT, `is_fraud` VARCHAR(8)
);
INSERT INTO `alert_training` (`alert_type`, `total_rule_16`, `total_rule_17`, `alert_total_cust`, `emp_owner_branch`, `emp_job_title_code`, `is_fraud`)
SELECT IF(n % 2 = 0, 'EmployeeSuspiciousActivityAlert', 'CustomerActivityAlert'), (n * 7919) % 20000, n % 3,
  (n * 37 % 50) * 1000, -(n % 90), 10 * (n % 6),
  IF((n % 2 = 0 AND (n * 7919) % 20000 > 8000) XOR n % 17 = 0, 'yes', 'no')
FROM (SELECT a.d * 10 + b.d + 1 AS n FROM
  (SELECT 0 d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5) a CROSS JOIN
  (SELECT 0 d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5 UNION ALL SELECT 6 UNION ALL SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9) b) numbers
ORDER BY n;

CREATE TABLE `alert_evaluation` (
  `id` INT AUTO_INCREMENT PRIMARY KEY, `alert_type` VARCHAR(64), `total_rule_16` INT, `total_rule_17` INT,
  `alert_total_cust` INT, `emp_owner_branch` INT, `emp_job_title_code` INT, `is_fraud` VARCHAR(8),
  `probability` DOUBLE, `matchingRule` TEXT, `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3)
);

CREATE TABLE `transaction_training` (
  `id` INT AUTO_INCREMENT PRIMARY KEY, `TRANSACTION_AMT` INT, `TRAN_CODE` VARCHAR(16), `CHANNEL` VARCHAR(16),
  `DAY_OF_WK` VARCHAR(16), `DAY_OF_MNTH` VARCHAR(16), `TIME_OF_DAY` VARCHAR(16), `CUST_TXN` VARCHAR(16), `IS_FRAUD` VARCHAR(8)
);
INSERT INTO `transaction_training` (`TRANSACTION_AMT`, `TRAN_CODE`, `CHANNEL`, `DAY_OF_WK`, `DAY_OF_MNTH`, `TIME_OF_DAY`, `CUST_TXN`, `IS_FRAUD`)
SELECT (n * 104729) % 2000000, CONCAT('TC_', 2820 + n % 4), IF(n % 3 = 0, 'Internet', 'Branch'),
  IF(n % 7 = 6, 'SATURDAY', 'MONDAY'), CONCAT(1 + n % 4, IF(n % 4 = 0, 'ST', IF(n % 4 = 1, 'ND', IF(n % 4 = 2, 'RD', 'TH'))), ' WEEK'),
  IF(n % 5 = 0, 'LATE NIGHT', 'DAY'), CONCAT('CT_', n % 2), IF(n % 3 = 0 AND n % 5 = 0, 'yes', 'no')
FROM (SELECT a.d * 10 + b.d + 1 AS n FROM
  (SELECT 0 d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4) a CROSS JOIN
  (SELECT 0 d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5 UNION ALL SELECT 6 UNION ALL SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9) b) numbers
ORDER BY n;

INSERT INTO `data_source` (`id`, `projectId`, `name`, `status`, `phaseType`, `type`, `subType`, `dbHost`, `dbPort`, `dbUsername`, `dbPassword`, `dbSalt`, `dbName`, `dbTableName`, `createdUserId`, `lastUpdatedUserId`) VALUES
  (155, 1, 'Alerts for training', 'A', 'TRAINING', 'DB', 'MYSQL', 'localhost', '3306', 'DB_USER', @password, @salt, 'selnenor_project_db', 'alert_training', '1', '1'),
  (156, 1, 'Alerts to evaluate', 'A', 'EVALUATION', 'DB', 'MYSQL', 'localhost', '3306', 'DB_USER', @password, @salt, 'selnenor_project_db', 'alert_evaluation', '1', '1'),
  (103, 2, 'Transactions for the Python model', 'A', 'TRAINING', 'DB', 'MYSQL', 'localhost', '3306', 'DB_USER', @password, @salt, 'selnenor_project_db', 'transaction_training', '1', '1');

INSERT INTO `data_source_io_mapping` (`dataSourceId`, `key`, `keyIndex`, `type`) VALUES
  (155, 'alert_type', 0, 'I'), (155, 'total_rule_16', 1, 'I'), (155, 'total_rule_17', 2, 'I'), (155, 'alert_total_cust', 3, 'I'),
  (155, 'emp_owner_branch', 4, 'I'), (155, 'emp_job_title_code', 5, 'I'), (155, 'is_fraud', 0, 'O'),
  (156, 'alert_type', 0, 'I'), (156, 'total_rule_16', 1, 'I'), (156, 'total_rule_17', 2, 'I'), (156, 'alert_total_cust', 3, 'I'),
  (156, 'emp_owner_branch', 4, 'I'), (156, 'emp_job_title_code', 5, 'I'), (156, 'is_fraud', 0, 'O'),
  (103, 'TRANSACTION_AMT', 0, 'I'), (103, 'TRAN_CODE', 1, 'I'), (103, 'CHANNEL', 2, 'I'), (103, 'DAY_OF_WK', 3, 'I'),
  (103, 'DAY_OF_MNTH', 4, 'I'), (103, 'TIME_OF_DAY', 5, 'I'), (103, 'CUST_TXN', 6, 'I'), (103, 'IS_FRAUD', 0, 'O');

INSERT INTO `model` (`id`, `dataSourceId`, `name`, `status`, `type`, `subType`, `configuration`, `testingSize`, `path`, `createdUserId`, `lastUpdatedUserId`) VALUES
  (29, 155, 'Unpruned tree', 'A', 'TREE', 'J48', '-U', 0.2, NULL, '1', '1'),
  (51, 155, 'Rules', 'A', 'RULE', 'PART', NULL, 0.2, NULL, '1', '1'),
  (53, 155, 'Tree', 'A', 'TREE', 'J48', NULL, 0.2, NULL, '1', '1'),
  (70, 155, 'Tree, 3 a leaf', 'A', 'TREE', 'J48', '-C 0.25 -M 3 -J', 0.2, NULL, '1', '1'),
  (273, 103, 'Custom rule', 'A', 'RULE', 'CUSTOM', NULL, 0.2, 'lib/python/custom_fraud_rule.py', '1', '1');

INSERT INTO `agent` (`id`, `projectId`, `name`, `status`, `type`, `subType`, `incomingEvent`, `processedEvent`, `processedEventInterval`, `outgoingEvent`, `createdUserId`, `lastUpdatedUserId`) VALUES
  (1, 1, 'Evaluation agent', 'A', 'EVALUATION', 'MYSQL', 0, 0, 10, 0, '1', '1');

-- Users of the API (internal, type I): admin@selnenor.example / admin-password (ADMINISTRATOR) and
-- officer@selnenor.example / officer-password (FRAUD_OFFICER); passwords are scrypt hashes.
INSERT INTO `role` (`id`, `name`, `type`, `status`, `createdUserId`, `lastUpdatedUserId`) VALUES
  (1, 'ADMINISTRATOR', 'I', 'A', '1', '1'), (2, 'DATA_SCIENTIST', 'I', 'A', '1', '1'), (3, 'FRAUD_OFFICER', 'I', 'A', '1', '1');
INSERT INTO `user` (`id`, `firstName`, `lastName`, `status`, `type`, `password`, `userName`, `email`, `createdUserId`, `lastUpdatedUserId`) VALUES
  (1, 'Ada', 'Admin', 'A', 'I', '$s0$e0801$yooGOZeHNkVYpQ0dkY7OeQ==$VwGlWz2ZN3M2Bma4qP7R3c3WrzgQUMsFp3i13OFb/3M=', 'admin@selnenor.example', 'admin@selnenor.example', '1', '1'),
  (2, 'Otto', 'Officer', 'A', 'I', '$s0$e0801$VhbMPiKuwP7IZ5rT6p1lJg==$RiAQmN+lC3wVLFXA2Q0OvC0+zh+Jd/WEFOcJww8YneU=', 'officer@selnenor.example', 'officer@selnenor.example', '1', '1');
INSERT INTO `user_role_mapping` (`userId`, `roleId`) VALUES (1, 1), (2, 3);
