// Stand-in for the app's backend: parse-server on this machine, against PostgreSQL, with the cloud
// functions that YoloApiImpl calls (cloud.js). Settings come from the environment; the defaults
// match the app's res/values/settings.xml.
const path = require('path');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PORT || 1337);

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI || 'postgres://yolo:yolo@127.0.0.1:5432/yolo',
  appId: process.env.APP_ID || 'yolo',
  masterKey: process.env.MASTER_KEY || 'yolo-master',
  serverURL: `http://127.0.0.1:${port}/parse`,
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud.js'),
  // PostgreSQL fails queries on columns that no row has written yet.
  schema: {
    definitions: [
      {
        className: '_User',
        // Sign-up and reading one's own user stay open, as before any schema is defined.
        classLevelPermissions: {
          find: { '*': true },
          count: { '*': true },
          get: { '*': true },
          create: { '*': true },
          update: { '*': true },
          delete: { '*': true },
          addField: { '*': true },
          protectedFields: { '*': [] },
        },
        fields: {
          snapchatExternalId: { type: 'String' },
          displayName: { type: 'String' },
          bitmojiAvatarUrl: { type: 'String' },
        },
      },
      {
        // Only the cloud functions, with the master key, read and change messages.
        className: 'Message',
        fields: {
          recipient: { type: 'Pointer', targetClass: '_User' },
          text: { type: 'String' },
          cookie: { type: 'String' },
          seen: { type: 'Boolean' },
          replied: { type: 'Boolean' },
          deleted: { type: 'Boolean' },
        },
      },
    ],
  },
});
