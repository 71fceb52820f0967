-- Tables of com.selnenor.core, for MySQL (MariaDB here). Column names are the classes' constants.
-- Load into an empty database: mysql selnenor_project_db < schema.sql

CREATE TABLE `user` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `firstName` VARCHAR(255), `lastName` VARCHAR(255), `status` VARCHAR(16), `type` VARCHAR(16),
  `password` VARCHAR(255), `isRemembered` TINYINT(1) NOT NULL DEFAULT 0, `userName` VARCHAR(255),
  `email` VARCHAR(255), `countryCode` VARCHAR(16), `mobilePhone` VARCHAR(64),
  `distinguishedName` VARCHAR(512), `userPrincipal` VARCHAR(255), `commonName` VARCHAR(255), `guid` VARCHAR(64),
  `maximumAttemptedLogin` INT NOT NULL DEFAULT 0,
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `role` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255), `type` VARCHAR(16), `status` VARCHAR(16), `guid` VARCHAR(64), `distinguishedName` VARCHAR(512),
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `user_role_mapping` (
  `userId` INT NOT NULL, `roleId` INT NOT NULL, PRIMARY KEY (`userId`, `roleId`)
);

CREATE TABLE `permission` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `role_permission_mapping` (
  `roleId` INT NOT NULL, `permissionId` INT NOT NULL, PRIMARY KEY (`roleId`, `permissionId`)
);

CREATE TABLE `project` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `role_project_mapping` (
  `roleId` INT NOT NULL, `projectId` INT NOT NULL, PRIMARY KEY (`roleId`, `projectId`)
);

CREATE TABLE `product` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `project_product_mapping` (
  `projectId` INT NOT NULL, `productId` INT NOT NULL, PRIMARY KEY (`projectId`, `productId`)
);

CREATE TABLE `agent` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `projectId` INT NOT NULL, `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `type` VARCHAR(64), `subType` VARCHAR(64), `serverId` VARCHAR(64), `connectionId` VARCHAR(64),
  `machineId` VARCHAR(255), `machineName` VARCHAR(255), `machineLocation` VARCHAR(255),
  `incomingEvent` INT, `incomingTimestamp` DATETIME(3), `processedEvent` INT, `processedEventInterval` INT,
  `processedTimestamp` DATETIME(3), `outgoingEvent` INT, `outgoingTimestamp` DATETIME(3),
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `data_source` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `projectId` INT NOT NULL, `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `phaseType` VARCHAR(64), `type` VARCHAR(64), `subType` VARCHAR(64), `dbHost` VARCHAR(255), `dbPort` VARCHAR(16),
  `dbUsername` VARCHAR(255), `dbPassword` VARCHAR(512), `dbSalt` VARCHAR(255), `dbName` VARCHAR(255),
  `dbTableName` VARCHAR(255), `file` LONGBLOB,
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE `data_source_io_mapping` (
  `dataSourceId` INT NOT NULL, `key` VARCHAR(255) NOT NULL, `keyIndex` INT, `dataType` VARCHAR(64),
  `type` VARCHAR(16) NOT NULL, PRIMARY KEY (`dataSourceId`, `key`, `type`)
);

CREATE TABLE `master_code` (
  `type` VARCHAR(64) NOT NULL, `key` VARCHAR(255) NOT NULL, `value` VARCHAR(255), `parentKey` VARCHAR(255),
  `aliasValue` VARCHAR(255), `description` VARCHAR(1024), PRIMARY KEY (`type`, `key`)
);

CREATE TABLE `model` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `dataSourceId` INT NOT NULL, `name` VARCHAR(255), `description` VARCHAR(1024), `status` VARCHAR(16),
  `type` VARCHAR(64), `subType` VARCHAR(64),
  `isBestModel` TINYINT(1) NOT NULL DEFAULT 0, `isSelectedModel` TINYINT(1) NOT NULL DEFAULT 0,
  `isExplainedModel` TINYINT(1) NOT NULL DEFAULT 0, `isTrained` TINYINT(1) NOT NULL DEFAULT 0,
  `isTested` TINYINT(1) NOT NULL DEFAULT 0, `configuration` TEXT,
  `correct` DOUBLE, `incorrect` DOUBLE, `total` DOUBLE, `accuracy` DOUBLE, `path` VARCHAR(1024), `testingSize` DOUBLE,
  `modelString` LONGTEXT, `modelJSON` LONGTEXT, `modelGraph` LONGTEXT,
  `mainFile` LONGBLOB, `secondaryFile` LONGBLOB, `attributesHeader` LONGBLOB,
  `createdUserId` VARCHAR(64), `createdTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  `lastUpdatedUserId` VARCHAR(64), `lastUpdatedTimestamp` DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

-- Model subtypes that the code looks up by key.
INSERT INTO `master_code` (`type`, `key`, `value`) VALUES
  ('MODEL_SUBTYPE', 'PART', 'PART'), ('MODEL_SUBTYPE', 'J48', 'J48'), ('MODEL_SUBTYPE', 'CUSTOM', 'CUSTOM');
