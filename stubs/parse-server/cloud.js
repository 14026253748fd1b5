// The app's cloud functions, with the parameter names of YoloApiParams.kt. A Message row holds its
// recipient (a user), text, cookie (the anonymous sender) and the seen, replied and deleted flags.
const crypto = require('crypto');

const master = { useMasterKey: true };
const signedIn = { requireUser: true };

// The session token of the user signed up with that external id; a fresh password lets the
// server log in as that user.
Parse.Cloud.define('login', async ({ params }) => {
  const user = await new Parse.Query(Parse.User)
    .equalTo('snapchatExternalId', params.snapchatId)
    .first(master);
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No user with this id');
  const password = crypto.randomUUID();
  user.setPassword(password);
  await user.save(null, master);
  const session = await Parse.User.logIn(user.getUsername(), password);
  return session.getSessionToken();
});

// A page of 10 of the caller's messages created before `before`, newest first, from `skip` on,
// leaving out those the caller reported and those of senders the caller blocked.
Parse.Cloud.define('getMessages', async ({ user, params }) => {
  const before = params.before instanceof Date ? params.before : new Date(params.before.iso || params.before);
  const reports = await new Parse.Query('Report').equalTo('user', user).findAll(master);
  return new Parse.Query('Message')
    .equalTo('recipient', user)
    .notEqualTo('deleted', true)
    .doesNotMatchKeyInQuery('cookie', 'cookie', new Parse.Query('Block').equalTo('user', user))
    .notContainedIn('objectId', reports.map((report) => report.get('message').id))
    .lessThan('createdAt', before)
    .descending('createdAt')
    .skip(params.skip || 0)
    .limit(10)
    .find(master);
}, signedIn);

const ownMessage = (user, id) => new Parse.Query('Message').equalTo('recipient', user).get(id, master);

const flagMessage = (flag) => async ({ user, params }) => {
  const message = await ownMessage(user, params.messageId);
  message.set(flag, true);
  await message.save(null, master);
  return true;
};

Parse.Cloud.define('setMessageSeen', flagMessage('seen'), signedIn);
Parse.Cloud.define('setMessageReplied', flagMessage('replied'), signedIn);
Parse.Cloud.define('deleteMessage', flagMessage('deleted'), signedIn);

Parse.Cloud.define('refreshSnapUser', async ({ user, params }) => {
  user.set('bitmojiAvatarUrl', params.bitmojiAvatarUrl);
  user.set('displayName', params.displayName);
  await user.save(null, master);
  return true;
}, signedIn);

Parse.Cloud.define('blockSender', async ({ user, params }) => {
  await new Parse.Object('Block').save({ user, cookie: params.cookie }, master);
  return true;
}, signedIn);

Parse.Cloud.define('report', async ({ user, params }) => {
  const message = await ownMessage(user, params.messageId);
  await new Parse.Object('Report').save({ user, cookie: params.cookie, message }, master);
  return true;
}, signedIn);
